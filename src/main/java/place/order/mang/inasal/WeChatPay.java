/*
 * Hands the page's order options to WeChat Pay and later answers the same plugin call with
 * WeChat's response. wechatPayOrder registers the app id, sends a PayReq and, only if WeChat takes
 * it, parks the call in a static field. handleResponse, run from WXPayEntryActivity, lets the SDK
 * dispatch the intent to onResp on a new instance, which takes the parked call and resolves or
 * rejects it. The static appId and pendingCall carry the state between the two steps, so an order
 * must come before its response.
 */
package place.order.mang.inasal;

import android.app.Activity;
import android.content.Intent;

import com.elvovia.sdk.wechathk.WechatHKPlugin;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WechatHK listener: hands the page's order to WeChat Pay, and answers the page's call
 * when WeChat's response comes back to WXPayEntryActivity.
 */
public class WeChatPay implements WechatHKPlugin.WeChatPayListener, IWXAPIEventHandler {

    /**
     * Static because handleResponse runs later, from another activity and on a new instance, yet
     * must create the API with the id the order used.
     */
    private static String appId;

    // The call waiting for WeChat's response; one payment at a time.
    private static PluginCall pendingCall;

    @Override
    public void wechatPayOrder(JSObject options, Activity currentActivity, PluginCall call) {
        appId = options.optString("appId");
        IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, appId);
        api.registerApp(appId);

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = options.optString("partnerId");
        request.prepayId = options.optString("prepayId");
        request.packageValue = options.optString("packageValue");
        request.nonceStr = options.optString("nonceStr");
        request.timeStamp = options.optString("timeStamp");
        request.sign = options.optString("sign");
        // When sendReq returns false the call is rejected at once and pendingCall is not set, so
        // no response is awaited.
        if (!api.sendReq(request)) {
            call.reject("WeChat did not take the order");
            return;
        }
        pendingCall = call;
    }

    /** Called by WXPayEntryActivity with the intent that WeChat started it with. */
    public static void handleResponse(Activity activity, Intent intent) {
        WXAPIFactory.createWXAPI(activity, appId).handleIntent(intent, new WeChatPay());
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Taking the call and clearing the field before answering makes a second or stray response
        // do nothing.
        PluginCall call = pendingCall;
        if (call == null) {
            return;
        }
        pendingCall = null;
        // Any nonzero errCode rejects with errStr as the message and the code as a string, so -2
        // gives code "-2".
        if (resp.errCode != 0) {
            call.reject(resp.errStr, String.valueOf(resp.errCode));
            return;
        }
        JSObject ret = new JSObject();
        ret.put("errCode", resp.errCode);
        ret.put("errStr", resp.errStr);
        // prepayId is added only when the response is a PayResp.
        if (resp instanceof PayResp) {
            ret.put("prepayId", ((PayResp) resp).prepayId);
        }
        call.resolve(ret);
    }
}
