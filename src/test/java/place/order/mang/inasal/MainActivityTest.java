/*
 * Drives MainActivity's bridge through Page as its web page would, and checks the answers of the
 * Core, GooglePay, Scan, Applepay and WechatHK plugins. Each test builds a fresh activity after
 * setting the production flag back to true, because that flag is set through a static CorePlugin
 * method and Core.openBrowser changes it. Answers are read as JSON: a resolved call carries data,
 * a rejected one carries error with message and code, and success tells the two apart.
 */
package place.order.mang.inasal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvovia.sdk.plugins.CorePlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // Reset before building the activity so a flag left false by an earlier openBrowser cannot
        // leak in; productionFlagFollowsTheLastOpenBrowser expects true at its start.
        CorePlugin.setENVIRONMENT_PRODUCTION(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoadsThePluginListAndStartsEachPlugin() throws Exception {
        // GooglePay's load() made its payments client; Scan's handleOnStart() made its launcher.
        assertTrue(Page.call(activity, "GooglePay.checkNativeGooglePay", PaymentTest.METHODS).getBoolean("success"));
        // The scan call stays unanswered here; only the activity it starts for result is checked.
        Page.send(activity, "Scan.scan", "{}");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void echoAnswersTheValue() throws Exception {
        // Every listed plugin answers echo by returning the value it was sent, under data.
        for (String plugin : new String[] {"Core", "GooglePay", "Applepay", "WechatHK"}) {
            JSONObject answer = Page.call(activity, plugin + ".echo", "{value: 'hi'}");
            assertEquals("hi", answer.getJSONObject("data").getString("value"));
        }
    }

    @Test
    public void productionFlagFollowsTheLastOpenBrowser() throws Exception {
        assertTrue(isProduction());
        // openBrowser with ENVIRONMENT_PRODUCTION false flips what getIsProductionEnvironment
        // reports as isPrd.
        Page.send(activity, "Core.openBrowser", "{url: 'https://example.com', ENVIRONMENT_PRODUCTION: false}");
        assertFalse(isProduction());
    }

    private boolean isProduction() throws Exception {
        return Page.call(activity, "Core.getIsProductionEnvironment", "{}").getJSONObject("data").getBoolean("isPrd");
    }

    @Test
    public void openExternalUrlAsksAndroidToViewIt() throws Exception {
        // The answer and the started ACTION_VIEW intent are checked together, so the url is both
        // opened and acknowledged.
        JSONObject answer = Page.call(activity, "Core.openExternalUrl", "{url: 'https://example.com/a'}");
        assertTrue(answer.getJSONObject("data").getBoolean("open"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        JSONObject missing = Page.call(activity, "Core.openExternalUrl", "{}");
        assertEquals("missing the url", missing.getJSONObject("error").getString("message"));
    }

    @Test
    public void isInstalledAppIgnoresCaseAndNeedsAKey() throws Exception {
        // The key is the app's own package in mixed case, so a match here shows the check ignores
        // case; an absent package gives install false.
        assertTrue(installed("PLACE.Order.Mang.Inasal"));
        assertFalse(installed("com.example.absent"));
        // A call without key is rejected outright, so success is false rather than install being
        // false.
        assertFalse(Page.call(activity, "Core.isInstalledApp", "{}").getBoolean("success"));
    }

    private boolean installed(String key) throws Exception {
        JSONObject answer = Page.call(activity, "Core.isInstalledApp", new JSONObject().put("key", key).toString());
        return answer.getJSONObject("data").getBoolean("install");
    }

    @Test
    public void notificationPermissionsFollowTheSystemSetting() throws Exception {
        assertEquals("granted", display());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications off in the shadow NotificationManager switches display from
        // granted to denied.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals("denied", display());
    }

    private String display() throws Exception {
        return Page.call(activity, "Core.checkNotificationPermissions", "{}").getJSONObject("data").getString("display");
    }

    @Test
    public void applePayIsUnimplementedOnAndroid() throws Exception {
        // Both Applepay methods reject with code UNIMPLEMENTED instead of starting a payment on
        // Android.
        for (String method : new String[] {"makePaymentRequest", "completeLastTransaction"}) {
            JSONObject answer = Page.call(activity, "Applepay." + method, "{}");
            assertEquals("UNIMPLEMENTED", answer.getJSONObject("error").getString("code"));
        }
    }
}
