/*
 * Checks that Scan.scan starts the scanner for result with the zxing scan action and answers the
 * page only once the result comes back. An OK result carrying the RESULT extra resolves with the
 * content and hasContent and success true; a cancel without data still resolves, with both flags
 * false, rather than rejecting.
 */
package place.order.mang.inasal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Scan through the page; the test plays the scanner, another app's camera screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanAnswersWhatTheScannerRead() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The answer waits for receiveResult, so send keeps only the callback id.
        String read = Page.send(activity, "Scan.scan", "{}");
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, scanner.intent.getAction());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "ORDER-12"));
        JSONObject answer = Page.answer(read).getJSONObject("data");
        assertEquals("ORDER-12", answer.getString("content"));
        assertTrue(answer.getBoolean("hasContent"));
        assertTrue(answer.getBoolean("success"));

        // A second scan starts a new request; getNextStartedActivityForResult returns it because
        // the first one was already taken.
        String cancelled = Page.send(activity, "Scan.scan", "{}");
        scanner = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        answer = Page.answer(cancelled).getJSONObject("data");
        assertFalse(answer.getBoolean("hasContent"));
        assertFalse(answer.getBoolean("success"));
    }
}
