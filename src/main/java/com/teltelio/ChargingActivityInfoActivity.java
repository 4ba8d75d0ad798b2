/*
 * Shows a single charging session read from the launching intent, and keeps the screen open only
 * while a user is signed in. onCreate decodes the session, moves the action bar, fills the text
 * views and registers the receiver. onResume closes the screen once User.session() reports no
 * session, and onDestroy unregisters the receiver. A broadcast carrying this class's name as its
 * action finishes the screen from anywhere in the app.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.Class.ChargingActivity;
import com.teltelio.Class.User;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

/**
 * One charging session, handed over by ChargingActivityAdapter as Gson JSON in the
 * "chargingActivity" extra. It is shown as it came, formatted as the list row formats it; no
 * request is made.
 */
public class ChargingActivityInfoActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    /**
     * Set once in onCreate from the intent extra and only read after that.
     */
    private ChargingActivity chargingActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call below resolves through the context that LocaleHelper.onAttach
        // returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_info);
        // The whole session is rebuilt from its JSON here, before any of the views below read its
        // fields.
        chargingActivity = new Gson().fromJson(getIntent().getStringExtra("chargingActivity"), ChargingActivity.class);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        // The top margin is set to the status bar height so the custom bar sits below it; the cast
        // works only while the bar's parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(ChargingActivityInfoActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        // Amounts carry the session's own currency, as in the list.
        String currency = Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol);
        ((TextView) findViewById(R.id.textViewStationId)).setText(chargingActivity.referNo);
        ((TextView) findViewById(R.id.textViewStationName)).setText(chargingActivity.stationName);
        ((TextView) findViewById(R.id.textViewPort)).setText(chargingActivity.port);
        ((TextView) findViewById(R.id.textViewStartTime)).setText(Utils.localDate(chargingActivity.startTime));
        ((TextView) findViewById(R.id.textViewEndTime)).setText(Utils.localDate(chargingActivity.endTime));
        ((TextView) findViewById(R.id.textViewDuration)).setText(Utils.hHMMSS(chargingActivity.duration));
        ((TextView) findViewById(R.id.textViewEnergy)).setText(Utils.currencyFormat(chargingActivity.kWhUsed) + " " + getString(R.string.kwh));
        ((TextView) findViewById(R.id.textViewCost)).setText(currency + Utils.currencyFormat(chargingActivity.cost));
        ((TextView) findViewById(R.id.textViewVAT)).setText(currency + Utils.currencyFormat(chargingActivity.VAT));
        ((TextView) findViewById(R.id.textViewTransactionFee)).setText(currency + Utils.currencyFormat(chargingActivity.transactionFee));
        ((TextView) findViewById(R.id.textViewTotal)).setText(currency + Utils.currencyFormat(chargingActivity.total));

        // The back button goes through onBackPressed, which here just finishes the screen.
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The filter admits only this class's fully qualified name as an action, so other
        // broadcasts never reach the receiver.
        registerReceiver(broadcastReceiver, new IntentFilter(ChargingActivityInfoActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so coming back after a sign-out elsewhere closes the
        // screen.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed so that destruction always completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The equality check repeats the filter's own rule.
            if (intent.getAction().equals(ChargingActivityInfoActivity.class.getName())) {
                finish();
            }
        }
    };
}
