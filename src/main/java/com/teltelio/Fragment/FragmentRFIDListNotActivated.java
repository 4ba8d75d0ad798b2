/*
 * Status tab subclass; newInstance passes a fresh instance plus the status to the shared base
 * factory.
 */
package com.teltelio.Fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class FragmentRFIDListNotActivated extends FragmentRFIDList {

    public static Fragment newInstance(Context context, String status) {
        return newInstance(new FragmentRFIDListNotActivated(), status);
    }
}
