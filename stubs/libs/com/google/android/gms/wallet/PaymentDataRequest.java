// Stand-in for Google Pay's PaymentDataRequest (the stand-in client never reads it).
package com.google.android.gms.wallet;

public class PaymentDataRequest {
    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
