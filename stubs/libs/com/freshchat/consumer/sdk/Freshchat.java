// Stand-in for the Freshchat chat SDK: it holds no chat user, so resetting one has nothing to clear.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    public static void resetUser(Context context) {
    }
}
