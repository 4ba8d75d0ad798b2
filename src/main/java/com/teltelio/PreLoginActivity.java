package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen before login. Its name is the action of the broadcast that a
 * successful login sends to close it.
 */
public class PreLoginActivity extends AppCompatActivity {
}
