package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

public class RFIDRequestListActivity extends AppCompatActivity {
}
