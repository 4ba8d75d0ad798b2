package com.teltelio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.teltelio.Class.ChargingActivity;

/**
 * One charging session, handed over by ChargingActivityAdapter as Gson JSON in the
 * "chargingActivity" extra.
 */
public class ChargingActivityInfoActivity extends AppCompatActivity {

    private ChargingActivity chargingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chargingActivity = new Gson().fromJson(getIntent().getStringExtra("chargingActivity"), ChargingActivity.class);
    }
}
