/*
 * Hands WeChat Pay requests from JavaScript to a listener that is set from outside in the static
 * field weChatPayListener, passing it the options, the current activity and the call. This method
 * never resolves the call itself, so the listener must settle it; the call is rejected here only
 * when options or the listener are missing. echo returns the value through WechatHK.
 */
package com.elvovia.sdk.wechathk;

import android.app.Activity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "WechatHK")
public class WechatHKPlugin extends Plugin {

    private WechatHK implementation = new WechatHK();
    /**
     * Static, so one listener serves every plugin instance and must be set before
     * makePaymentRequest runs.
     */
    public static WeChatPayListener weChatPayListener;

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void makePaymentRequest(PluginCall call) {
        JSObject options = call.getObject("options");
        if (options == null) {
            call.reject("Missing options");
            return;
        }

        WeChatPayListener listener = WechatHKPlugin.weChatPayListener;
        // With no listener set the call is rejected.
        if (listener != null) {
            listener.wechatPayOrder(options, this.getActivity(), call);
        } else {
            call.reject("Missing weChatPayListener");
        }
    }


    public interface WeChatPayListener {
        void wechatPayOrder(JSObject options, Activity currentActivity, PluginCall call);
    }
}
