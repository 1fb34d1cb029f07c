/*
 * Tests Core.openBrowser end to end: the opener's page asks for the container, the test takes the
 * started intent and builds WebContainerActivity from it, then talks to the container's own page
 * through Page. It checks the extras the intent carries, what the container loads and shares with
 * its page, how Core.finish and Core.dismiss hand closedData back to the opener's open
 * getFinishData call, and how listed protocols leave the web view.
 */
package place.order.mang.inasal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elvovia.sdk.WebContainerActivity;
import com.elvovia.sdk.plugins.CorePlugin;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private MainActivity opener;
    /**
     * Intent of the last open(), kept so a test can check its extras.
     */
    private Intent started;

    @Before
    public void start() {
        opener = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * openBrowser resolves with success and starts the container for result with
     * REQUEST_CODE_OPEN_URL; the test then builds that container from the same intent.
     */
    private WebContainerActivity open(String options) throws Exception {
        JSONObject answer = Page.call(opener, "Core.openBrowser", options);
        assertTrue(answer.getJSONObject("data").getBoolean("success"));
        ShadowActivity.IntentForResult request = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(CorePlugin.REQUEST_CODE_OPEN_URL, request.requestCode);
        started = request.intent;
        return Robolectric.buildActivity(WebContainerActivity.class, started).setup().get();
    }

    @Test
    public void openBrowserStartsTheContainerOnTheUrl() throws Exception {
        WebContainerActivity container = open("{url: 'https://example.com/menu', member: {id: 7},"
                + " deeplink: {path: '/menu'}, clearCache: true, ENVIRONMENT_PRODUCTION: false}");
        assertEquals(WebContainerActivity.class.getName(), started.getComponent().getClassName());
        // member travels as a Serializable Map, so the JSON number 7 comes back as the Integer 7.
        assertEquals(7, ((Map<?, ?>) started.getSerializableExtra("member")).get("id"));
        assertFalse(started.getBooleanExtra("ENVIRONMENT_PRODUCTION", true));
        Page page = Shadow.extract(Page.webView(container));
        assertEquals("https://example.com/menu", page.getLastLoadedUrl());
        // clearCache true in the options reaches the web view through the intent's clearCache
        // extra.
        assertTrue(page.wasClearCacheCalled());
    }

    @Test
    public void containerPageReadsMemberAndDeeplink() throws Exception {
        WebContainerActivity container = open("{url: 'https://example.com', member: {id: 7}, deeplink: {path: '/menu'}}");
        // The container's page reads back what onCreate passed to CorePlugin from the intent.
        assertEquals(7, Page.call(container, "Core.getMember", "{}").getJSONObject("data").getJSONObject("member").getInt("id"));
        assertEquals("/menu", Page.call(container, "Core.getDeeplink", "{}").getJSONObject("data").getJSONObject("deeplink").getString("path"));
    }

    @Test
    public void finishAndDismissHandClosedDataToTheOpener() throws Exception {
        for (String close : new String[] {"Core.finish", "Core.dismiss"}) {
            // getFinishData is sent before the container opens and stays unanswered until the
            // container closes.
            String finishData = Page.send(opener, "Core.getFinishData", "{}");
            WebContainerActivity container = open("{url: 'https://example.com'}");
            // closedData reaches the opener twice: as a JSON string extra in the result intent,
            // and parsed in the answer to getFinishData.
            Page.send(container, close, "{closedData: {order: 12}}");
            assertTrue(container.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
            assertEquals("{\"order\":12}", shadowOf(container).getResultIntent().getStringExtra("closedData"));
            JSONObject answer = Page.answer(finishData);
            assertEquals(12, answer.getJSONObject("data").getJSONObject("closedData").getInt("order"));
        }
    }

    @Test
    public void finishWithoutClosedDataJustEnds() throws Exception {
        WebContainerActivity container = open("{url: 'https://example.com'}");
        // Finishing with empty options sets no result, so the default cancelled code and a null
        // intent remain.
        Page.send(container, "Core.finish", "{}");
        assertTrue(container.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(container).getResultCode());
        assertNull(shadowOf(container).getResultIntent());
    }

    @Test
    public void listedProtocolsGoToOtherApps() throws Exception {
        WebContainerActivity container = open("{url: 'https://example.com', externalProtocols: ['tel']}");
        assertEquals(List.of("tel"), started.getSerializableExtra("externalProtocols"));
        WebView webView = Page.webView(container);
        Page page = Shadow.extract(webView);
        // Calls the client WebContainerActivity installed: tel is listed, so it starts a view
        // intent and returns true.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123"));
        Intent call = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:123", call.getDataString());
        // An https link is not listed, so it stays in the web view.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
    }
}
