package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltelio.Utils.AppConfig;

/**
 * Stations near a point. SearchLocationActivity returns the chosen point by a broadcast on this
 * class name with "action" AppConfig.ACTIVITY_RESULT, "status" true and "latitude"/"longitude";
 * any other broadcast closes it.
 */
public class NearMeActivity extends AppCompatActivity {

    private double latitude = 0, longitude = 0;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.ACTIVITY_RESULT)) {
                    if (intent.getExtras().getBoolean("status")) {
                        latitude = intent.getExtras().getDouble("latitude");
                        longitude = intent.getExtras().getDouble("longitude");
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(NearMeActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }
}
