package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guest screen. The first commit names it only as the action of the broadcast by which
 * Alert.alertGuestToLogin closes it.
 */
public class GuestActivity extends AppCompatActivity {
}
