package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen before login. The first commit names it only as the action of the broadcast that a
 * successful login sends to close it.
 */
public class PreLoginActivity extends AppCompatActivity {
}
