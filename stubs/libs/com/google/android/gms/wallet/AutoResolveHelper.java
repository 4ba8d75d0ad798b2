// Stand-in for Google Pay's AutoResolveHelper: hands a finished payment task back to the activity
// as an activity result (OK with the payment data, CANCELED, or RESULT_ERROR with its Status).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Delivers a finished payment task to the activity's onActivityResult by reflection; unlike Google
 * Pay's helper, it never starts a resolution screen and reports any failure as RESULT_ERROR with
 * an INTERNAL_ERROR status.
 */
public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, t -> {
            Intent data = new Intent();
            int resultCode = Activity.RESULT_CANCELED;
            if (t.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                data.putExtra(PaymentData.EXTRA_JSON, t.getResult().toJson());
            } else if (!t.isCanceled()) {
                resultCode = RESULT_ERROR;
                data.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(t.getException())));
            }
            try {
                java.lang.reflect.Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
