/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.elvovia.sdk.applepay;

import android.util.Log;

public class Applepay {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
