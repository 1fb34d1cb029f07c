package place.order.mang.inasal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Android (Robolectric here) starts MainActivity, and this plays its web page. It sends
 * each line of the file named by -Dcalls ("Plugin.method {options}") through the bridge of the
 * page on top, and prints each answer that a page receives. An activity of this app that a call
 * starts for result gets the next lines until it ends; its result then goes to its opener.
 * Not a test: run it with mvn test -Dtest=Start -Dcalls=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Deque<Activity> pages = new ArrayDeque<>();
        Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
        pages.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        System.out.println("started MainActivity");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines are skipped.
            if (line.isBlank() || pages.isEmpty()) {
                continue;
            }
            // Splits at the first whitespace: "Core.getMember {}" gives the call and its options,
            // and a line without options sends {}.
            String[] call = line.trim().split("\\s+", 2);
            System.out.println("> " + line.trim());
            Page.send(pages.peek(), call[0], call.length > 1 ? call[1] : "{}");
            for (JSONObject answer : Page.answers) {
                System.out.println("< " + answer);
            }
            // Cleared so each line prints only the answers it caused.
            Page.answers.clear();

            // Only the next intent started for result is looked at after each line.
            ShadowActivity.IntentForResult request = shadowOf(pages.peek()).getNextStartedActivityForResult();
            // The scanner is a camera screen: it is not started, and its call stays unanswered.
            if (request != null && request.intent.getComponent() != null
                    && request.intent.getComponent().getPackageName().equals(pages.peek().getPackageName())
                    && !request.intent.getComponent().getClassName().startsWith("com.journeyapps.")) {
                Class<?> type = Class.forName(request.intent.getComponent().getClassName());
                // Built with the request's intent, as Android would start it.
                pages.push((Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), request.intent).setup().get());
                requests.push(request);
                System.out.println("started " + type.getSimpleName());
            }
            // The top page ends only by finishing during a line; its result then goes to the page
            // below it.
            if (pages.peek().isFinishing() && !requests.isEmpty()) {
                ShadowActivity ended = shadowOf(pages.pop());
                request = requests.pop();
                // The stored request's intent is passed back, so the opener's pending request gets
                // the result.
                shadowOf(pages.peek()).receiveResult(request.intent, ended.getResultCode(), ended.getResultIntent());
                System.out.println("ended with result " + ended.getResultCode() + " for request " + request.requestCode);
            }
        }
    }
}
