/*
 * Bridges a web app to native Android: JavaScript calls read shared static state (member,
 * deeplink, production flag), open URLs in a WebContainerActivity or an external viewer, check
 * installed packages and notification status, and close the activity. State lives in static
 * fields, so every instance of the plugin sees the same values, and openBrowser overwrites the
 * production and debug flags. A call kept alive by getFinishData is later resolved by finish or
 * dismiss with the closedData object, and the same data also becomes this activity's result.
 */
package com.elvovia.sdk.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.elvovia.sdk.WebContainerActivity;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

@CapacitorPlugin(name = "Core")
public class CorePlugin extends Plugin {

    /**
     * Shared by all instances; openBrowser overwrites it from the call's debug option, which
     * defaults to false.
     */
    public static boolean DEBUG = false;
    /**
     * Request code passed to startActivityForResult when opening WebContainerActivity, so that its
     * result can be told apart from other results.
     */
    public static final int REQUEST_CODE_OPEN_URL = 100001;

    /**
     * Debug output goes to standard output, and only while DEBUG is true.
     */
    private void debug(Object msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    /**
     * Stays true until setENVIRONMENT_PRODUCTION or openBrowser changes it;
     * getIsProductionEnvironment reports it as isPrd.
     */
    private static boolean ENVIRONMENT_PRODUCTION = true;

    /**
     * Raw Map fields read by getMember and getDeeplink; they stay null, and are reported as null,
     * until their setters run.
     */
    private static Map member;
    private static Map deeplink;
    /**
     * The last call passed to getFinishData, held so that finish or dismiss can resolve it; each
     * new getFinishData call replaces it.
     */
    private static PluginCall dismissCall;

    public static void setMember(Map member) {
        CorePlugin.member = member;
    }

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void setDeeplink(Map deeplink) {
        CorePlugin.deeplink = deeplink;
    }

    public static void setENVIRONMENT_PRODUCTION(boolean isProduction) {
        CorePlugin.ENVIRONMENT_PRODUCTION = isProduction;
    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        debug("CorePlugin echo:" + value);

        JSObject ret = new JSObject();
        ret.put("value", value);
        call.resolve(ret);
    }

    @PluginMethod
    public void getMember(PluginCall call) {
        debug("CorePlugin getMember:" + member);
        JSObject ret = new JSObject();
        ret.put("member", member);
        call.resolve(ret);
    }

    @PluginMethod
    public void getDeeplink(PluginCall call) {
        debug("CorePlugin getDeeplink:" + deeplink);
        JSObject ret = new JSObject();
        ret.put("deeplink", deeplink);
        call.resolve(ret);
    }

    @PluginMethod
    public void getIsProductionEnvironment(PluginCall call) {
        debug("CorePlugin getIsProductionEnvironment:" + ENVIRONMENT_PRODUCTION);
        JSObject ret = new JSObject();
        ret.put("isPrd", ENVIRONMENT_PRODUCTION);
        call.resolve(ret);
    }

    @PluginMethod
    public void finish(PluginCall call) {
        // With closedData present, it is stored as a JSON string in a RESULT_OK result extra and
        // sent to the kept-alive getFinishData call; without it, no result is set and that call is
        // not resolved, but the activity still finishes.
        JSObject data = call.getObject("closedData");
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("closedData", data.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            // A failure while resolving the stored call is printed and swallowed, so the activity
            // still finishes below.
            try {
                if (dismissCall != null) {
                    JSObject ret = new JSObject();
                    ret.put("closedData", data);
                    dismissCall.resolve(ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getActivity().finish();
    }

    @PluginMethod
    public void dismiss(PluginCall call) {
        // Identical to finish, step for step.
        JSObject data = call.getObject("closedData");
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("closedData", data.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            try {
                if (dismissCall != null) {
                    JSObject ret = new JSObject();
                    ret.put("closedData", data);
                    dismissCall.resolve(ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getActivity().finish();
    }

    @PluginMethod
    public void getFinishData(PluginCall call) {
        dismissCall = call;
        // Keep-alive lets this call be resolved later, outside this method, instead of being
        // released once the method returns.
        call.setKeepAlive(true);
    }

    private void emitEvents(String eventName, JSObject data) {
        // The true flag asks Capacitor to retain the event until a listener is registered for it.
        notifyListeners(eventName, data, true);
    }

    /**
     * Overrides the base start hook with no action.
     */
    @Override
    protected void handleOnStart() {

    }

    @PluginMethod
    public void openBrowser(PluginCall call) {
        String url = call.getString("url");

        if (url == null) {
            call.reject("missing the url");
            return;
        }
        JSObject options = call.getObject("options", null);
        JSObject member = call.getObject("member", null);
        JSObject deeplink = call.getObject("deeplink", null);
        // Missing booleans fall back to defaults: clearCache false, ENVIRONMENT_PRODUCTION true,
        // debug false.
        boolean clearCache = call.getBoolean("clearCache", false);
        boolean environmentProduction = call.getBoolean("ENVIRONMENT_PRODUCTION", true);
        // These two static flags are set before the launch, so they persist for later calls on any
        // instance.
        setENVIRONMENT_PRODUCTION(environmentProduction);

        boolean debug = call.getBoolean("debug", false);
        DEBUG = debug;

        // JSON objects are copied into HashMaps so they can travel as Serializable extras; a key
        // whose value throws JSONException is skipped, and an absent object yields an empty map.
        // The local member and deeplink shadow the static fields, which this method leaves
        // unchanged.
        Map memberToMap = new HashMap();
        if (member != null) {
            Iterator<String> keys = member.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    memberToMap.put(key, member.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Map deeplinkMap = new HashMap();
        if (deeplink != null) {
            Iterator<String> keys = deeplink.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    deeplinkMap.put(key, deeplink.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Activity currentActivity = getActivity();
        Intent intent = new Intent(currentActivity, WebContainerActivity.class);
        JSArray externalProtocolsJsArray = call.getArray("externalProtocols");

        // externalProtocols is optional; if it is absent or its conversion throws, the extra is
        // left out.
        if (externalProtocolsJsArray != null) {
            try {
                // pass the protocols on as a serializable list
                intent.putExtra("externalProtocols", (Serializable) externalProtocolsJsArray.toList());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        intent.putExtra("url", url);
        intent.putExtra("clearCache", clearCache);
        intent.putExtra("member", (Serializable) memberToMap);
        intent.putExtra("deeplink", (Serializable) deeplinkMap);
        intent.putExtra("ENVIRONMENT_PRODUCTION", environmentProduction);

        // The result comes back to the current activity tagged with REQUEST_CODE_OPEN_URL.
        currentActivity.startActivityForResult(intent, REQUEST_CODE_OPEN_URL);

        // success is resolved as soon as the launch is requested, not when WebContainerActivity
        // returns.
        JSObject ret = new JSObject();
        ret.put("success", true);
        call.resolve(ret);

    }

    @PluginMethod
    public void openExternalUrl(PluginCall call) {
        String url = call.getString("url");
        if (url == null) {
            call.reject("missing the url");
            return;
        }

        // An implicit view intent: the system picks the app that handles the URL's scheme.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
        JSObject ret = new JSObject();
        ret.put("open", true);
        call.resolve(ret);
    }

    @PluginMethod
    public void isInstalledApp(PluginCall call) {
        String packageName = call.getString("key");
        Activity ctx = getActivity();

        if (packageName == null) {
            call.reject("key is missing or is invaild key");
            return;
        }

        try {
            JSObject out = new JSObject();
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            out.put("install", false);
            if (packages != null && packageName != null) {
                // Both names are lowercased with a fixed locale, so the match ignores case: key
                // Com.Example.App matches an installed com.example.app.
                packageName = packageName.toLowerCase(Locale.ENGLISH);
                // The loop scans every package without stopping at a match; install stays false if
                // nothing matches.
                for (int i = 0; i < packages.size(); i++) {
                    String pkgName = packages.get(i).packageName;
                    pkgName = pkgName.toLowerCase(Locale.ENGLISH);
                    if (pkgName.equals(packageName)) {
                        out.put("install", true);
                    }
                }
            }
            call.resolve(out);
        } catch (Exception ex) {
            ex.printStackTrace();
            call.reject("key is missing or is invaild key");
        }
    }

    @PluginMethod
    public void checkNotificationPermissions(PluginCall call) {
        JSObject ret = new JSObject();
        // areNotificationsEnabled reports whether this app may show notifications; the answer is
        // only read, and the user is never prompted.
        boolean granted = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();

        try {
            if (granted) {
                ret.put("display", "granted");
            } else {
                ret.put("display", "denied");
            }
        } catch (Exception e) {
            ret.put("display", "denied");
            e.printStackTrace();
        }

        call.resolve(ret);
    }
}
