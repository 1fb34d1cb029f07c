/*
 * Exposes Apple Pay methods to JavaScript on Android, where only echo works: it passes the value
 * through Applepay and returns it, while both payment methods report that they are unimplemented.
 */
package com.elvovia.sdk.applepay;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Applepay")
public class ApplepayPlugin extends Plugin {

    private Applepay implementation = new Applepay();

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void makePaymentRequest(PluginCall call) {
        // unimplemented rejects the call with this message instead of resolving it.
        call.unimplemented("android does not support apple pay.");
    }

    @PluginMethod
    public void completeLastTransaction(PluginCall call) {
        call.unimplemented("android does not support apple pay.");
    }
}
