// Stand-in of the Google Pay wallet API (a billing service, not served): opens the payment sheet
// for result. The sheet answers RESULT_OK with an extra "paymentData" (JSON), RESULT_CANCELED, or
// RESULT_ERROR with an extra "statusCode".
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;
    public static final String ACTION_PAYMENT_SHEET = "com.google.android.gms.wallet.PAYMENT_SHEET";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            // Other outcomes send no activity result here; the real helper delivers them to
            // onActivityResult.
            if (done.getException() instanceof SheetRequired) {
                activity.startActivityForResult(((SheetRequired) done.getException()).sheet, requestCode);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("statusCode", CommonStatusCodes.INTERNAL_ERROR));
    }

    static final class SheetRequired extends Exception {

        final Intent sheet;

        SheetRequired(Intent sheet) {
            super("the payment sheet must be shown");
            this.sheet = sheet;
        }
    }
}
