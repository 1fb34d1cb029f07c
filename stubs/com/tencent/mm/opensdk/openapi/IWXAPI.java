// Stand-in of the WeChat OpenSDK (a payment service, not served): the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False when WeChat does not take the request. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's response in the intent (extras errCode, errStr, prepayId) to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
