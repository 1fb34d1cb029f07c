// Stand-in of the WeChat OpenSDK (a payment service, not served). It answers unpaid: WeChat is not
// on the device, so sendReq answers false, unless a test's own call sets it present.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static boolean weChatPresent;

    private WXAPIFactory() {
    }

    /** For tests only: whether WeChat is on the device and takes requests. */
    public static void setWeChatPresent(boolean present) {
        weChatPresent = present;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = weChatPresent;
                return registered;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return weChatPresent && registered;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                // Every response is read as a PayResp; the real SDK picks the type from the
                // intent.
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                resp.prepayId = intent.getStringExtra("prepayId");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
