/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.elvovia.sdk.wechathk;

import android.util.Log;

public class WechatHK {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
