package place.order.mang.inasal.wxapi;

import android.app.Activity;
import android.os.Bundle;

import place.order.mang.inasal.WeChatPay;

/**
 * WeChat starts this activity with its payment response; the page's pending call is answered.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatPay.handleResponse(this, getIntent());
        // Ends at once after passing the response on, so none of its screen stays open.
        finish();
    }
}
