/*
 * Uses the barcode scanner library's CaptureActivity unchanged. It only passes its base context
 * through LocaleHelper.onAttach, as the app's other screens do.
 */
package com.teltelio;

import android.content.Context;

import com.teltelio.Utils.LocaleHelper;
import com.journeyapps.barcodescanner.CaptureActivity;

public class QRScannerActivity extends CaptureActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
