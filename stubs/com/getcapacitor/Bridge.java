// Stand-in of the bridge framework (not served): loads the app's plugin list, runs the page's
// calls on the plugins and sends each answer back to the page through the web view.
package com.getcapacitor;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bridge {

    private final ComponentActivity activity;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCall> savedCalls = new HashMap<>();

    Bridge(ComponentActivity activity, WebView webView) throws Exception {
        this.activity = activity;
        this.webView = webView;
        JSONArray list;
        try (InputStream in = activity.getAssets().open("capacitor.plugins.json")) {
            list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < list.length(); i++) {
            Class<?> type = Class.forName(list.getJSONObject(i).getString("classpath"));
            Plugin plugin = (Plugin) type.getDeclaredConstructor().newInstance();
            plugin.bridge = this;
            plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
            plugin.load();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
    }

    /** The page's way in: {callbackId, pluginId, methodName, options}. */
    @JavascriptInterface
    public void postMessage(String message) throws Exception {
        JSONObject json = new JSONObject(message);
        JSONObject options = json.optJSONObject("options");
        String pluginId = json.getString("pluginId");
        String methodName = json.getString("methodName");
        PluginCall call = new PluginCall(this, pluginId, json.getString("callbackId"), methodName,
                new JSObject(options == null ? "{}" : options.toString()));
        Plugin plugin = plugins.get(pluginId);
        Method method = null;
        for (Method candidate : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(PluginMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            call.unimplemented(pluginId + "." + methodName + " is not implemented on android");
            return;
        }
        // Runs the plugin method at once on the thread that called postMessage, whereas Capacitor
        // posts it to its own plugin thread; here an answer that the method sends right away
        // already exists when postMessage returns.
        try {
            method.invoke(plugin, call);
            if (call.keepAlive) {
                saveCall(call);
            }
        } catch (InvocationTargetException e) {
            // A plugin method that throws is a crash of the app, as on Android.
            throw new RuntimeException(e.getCause());
        }
    }

    void sendResponse(JSObject response) {
        webView.evaluateJavascript("window.Capacitor.fromNative(" + response + ")", null);
    }

    void sendEvent(String eventName, JSObject data) {
        webView.evaluateJavascript("window.Capacitor.triggerEvent(" + JSONObject.quote(eventName) + ", " + data + ")", null);
    }

    public ComponentActivity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public void saveCall(PluginCall call) {
        savedCalls.put(call.getCallbackId(), call);
    }

    public PluginCall getSavedCall(String callbackId) {
        return savedCalls.get(callbackId);
    }

    public void releaseCall(PluginCall call) {
        savedCalls.remove(call.getCallbackId());
    }

    void onStart() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnStart();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins.values()) {
            for (int code : plugin.getClass().getAnnotation(CapacitorPlugin.class).requestCodes()) {
                if (code == requestCode) {
                    plugin.handleOnActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
