package com.teltelio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * New card screen. AddMoneyActivity passes "amount" (USD), "localAmount" and "type"
 * (AppConfig.ADD_MONEY); ManageCardActivity passes no extras, which leaves 0 and null.
 */
public class AddCardActivity extends AppCompatActivity {

    private double amount, localAmount;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amount = getIntent().getDoubleExtra("amount", 0);
        localAmount = getIntent().getDoubleExtra("localAmount", 0);
        type = getIntent().getStringExtra("type");
    }
}
