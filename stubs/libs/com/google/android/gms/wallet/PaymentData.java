// Stand-in for Google Pay's PaymentData: the JSON result of a payment, carried in an Intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    static final String EXTRA_JSON = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_JSON) ? null : new PaymentData(data.getStringExtra(EXTRA_JSON));
    }

    public String toJson() {
        return json;
    }
}
