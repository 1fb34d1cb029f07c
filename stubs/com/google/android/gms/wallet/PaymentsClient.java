// Stand-in of the Google Pay wallet API (a billing service, not served). It answers unpaid: the
// wallet is not ready unless a test's own call sets it, and paying always needs the payment sheet.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static boolean walletReady;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** For tests only: whether isReadyToPay answers true. */
    public static void setWalletReady(boolean ready) {
        walletReady = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Ignores the request, unlike the real client, which checks it.
        return Tasks.forResult(walletReady);
    }

    /** Fails with the payment sheet to show; AutoResolveHelper.resolveTask opens it. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Intent sheet = new Intent(AutoResolveHelper.ACTION_PAYMENT_SHEET)
                .putExtra("paymentDataRequest", request.toJson())
                .putExtra("environment", environment);
        return Tasks.forException(new AutoResolveHelper.SheetRequired(sheet));
    }
}
