// Stand-in for Google Pay's IsReadyToPayRequest (the stand-in client never reads it).
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
