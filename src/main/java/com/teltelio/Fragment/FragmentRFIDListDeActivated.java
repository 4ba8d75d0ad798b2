/*
 * Subclass for one status tab; newInstance stores the given status in a new instance through
 * FragmentRFIDList.newInstance.
 */
package com.teltelio.Fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class FragmentRFIDListDeActivated extends FragmentRFIDList {

    public static Fragment newInstance(Context context, String status) {
        return newInstance(new FragmentRFIDListDeActivated(), status);
    }
}
