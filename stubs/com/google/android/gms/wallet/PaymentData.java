// Stand-in of the Google Pay wallet API (a billing service, not served): the sheet's paid answer.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        return new PaymentData(data.getStringExtra("paymentData"));
    }

    public String toJson() {
        return json;
    }
}
