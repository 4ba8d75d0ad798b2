package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

public class EVListActivity extends AppCompatActivity {
}
