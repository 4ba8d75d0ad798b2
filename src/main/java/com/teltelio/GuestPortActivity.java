package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guest port screen. Its name is the action of the broadcast by which
 * Alert.alertGuestToLogin closes it.
 */
public class GuestPortActivity extends AppCompatActivity {
}
