// Stand-in of the Google Pay wallet API (a billing service, not served): a readiness request.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private IsReadyToPayRequest() {
    }

    public static IsReadyToPayRequest fromJson(String json) {
        // The JSON is dropped here, unlike the real request built from it.
        return new IsReadyToPayRequest();
    }
}
