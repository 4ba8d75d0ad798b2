package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guest screen. Its name is the action of the broadcast by which
 * Alert.alertGuestToLogin closes it.
 */
public class GuestActivity extends AppCompatActivity {
}
