package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.teltelio.Class.Station;
import com.teltelio.Utils.AppConfig;

import java.util.ArrayList;

/**
 * Station details. A broadcast on its own class name with "action" AppConfig.ADD_REVIEW adds the
 * "ratingAndReviews" JSON sent by AddRatingReviewActivity; any other broadcast closes it.
 */
public class StationInfoActivity extends AppCompatActivity {

    private ArrayList<Station.RatingAndReviews> ratingAndReviews = new ArrayList<>();

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.ADD_REVIEW)) {
                    ratingAndReviews.add(new Gson().fromJson(intent.getExtras().getString("ratingAndReviews"), Station.RatingAndReviews.class));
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
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(StationInfoActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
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
