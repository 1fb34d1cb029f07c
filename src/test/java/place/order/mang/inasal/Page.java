package place.order.mang.inasal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/**
 * Plays the web page's part, which has no JavaScript engine here: sends calls to the bridge's
 * JavaScript interface, and keeps each answer that the bridge sends to a page (a WebView shadow,
 * named in robolectric.properties).
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {

    /**
     * Prefix of every answer the bridge sends; the JSON runs from after it up to the closing
     * parenthesis.
     */
    private static final String ANSWER = "window.Capacitor.fromNative(";

    /**
     * Static, so answers from every web view, an opener's and a container's, land in one list;
     * Start clears it after each line.
     */
    public static final List<JSONObject> answers = new ArrayList<>();
    private static int lastCallbackId;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // super keeps Robolectric's own record of the script.
        super.evaluateJavascript(script, callback);
        if (script.startsWith(ANSWER)) {
            try {
                // "...fromNative({...})" gives the object between the prefix and the last
                // character.
                answers.add(new JSONObject(script.substring(ANSWER.length(), script.length() - 1)));
            } catch (JSONException e) {
                // A malformed answer fails the test at once.
                throw new AssertionError(script, e);
            }
        }
    }

    public static WebView webView(Activity activity) {
        // The bridge's web view is the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Sends "Plugin.method" with options (JSON) from the activity's page; gives the callback id. */
    public static String send(Activity activity, String call, String options) throws Exception {
        // Ids count up across calls and activities, starting at "1", so one call's answer is never
        // taken for another's.
        String callbackId = String.valueOf(++lastCallbackId);
        Page page = Shadow.extract(webView(activity));
        ((Bridge) page.getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
                .put("callbackId", callbackId)
                .put("pluginId", call.substring(0, call.indexOf('.')))
                .put("methodName", call.substring(call.indexOf('.') + 1))
                .put("options", new JSONObject(options)).toString());
        // Runs what the call posted to the main looper, so answers sent from there are in by the
        // time send returns.
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** The last answer that the call with this callback id received, or null. */
    public static JSONObject answer(String callbackId) {
        // The last match wins, since a kept call may be answered more than once.
        JSONObject last = null;
        for (JSONObject answer : answers) {
            if (answer.optString("callbackId").equals(callbackId)) {
                last = answer;
            }
        }
        return last;
    }

    public static JSONObject call(Activity activity, String call, String options) throws Exception {
        return answer(send(activity, call, options));
    }
}
