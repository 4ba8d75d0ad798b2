/*
 * Tab subclass whose newInstance gives a new instance of this class and the status to the base
 * factory.
 */
package com.teltelio.Fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class FragmentRFIDListActivated extends FragmentRFIDList {

    public static Fragment newInstance(Context context, String status) {
        return newInstance(new FragmentRFIDListActivated(), status);
    }
}
