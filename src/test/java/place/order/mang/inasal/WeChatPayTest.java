/*
 * Tests WechatHK.makePaymentRequest through Page and WeChatPay, with WeChat's presence switched by
 * WXAPIFactory.setWeChatPresent and its response played by starting WXPayEntryActivity with an
 * intent. Once WeChat takes the order the call stays open, and it is answered when that activity
 * hands its intent to WeChatPay.handleResponse. Each test starts with WeChat absent, set before
 * the activity is built.
 */
package place.order.mang.inasal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvovia.sdk.wechathk.WechatHKPlugin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import place.order.mang.inasal.wxapi.WXPayEntryActivity;

/** WeChat Pay through the page; each test starts WXPayEntryActivity as WeChat would. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    /**
     * The payment fields sit under an options key, which the plugin needs: a call with empty
     * options is rejected with Missing options.
     */
    private static final String ORDER = "{options: {appId: 'wx1', partnerId: 'p', prepayId: 'pre1',"
            + " packageValue: 'Sign=WXPay', nonceStr: 'n', timeStamp: '1', sign: 's'}}";

    private MainActivity activity;

    @Before
    public void start() {
        WXAPIFactory.setWeChatPresent(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private JSONObject error(JSONObject answer) throws Exception {
        return answer.getJSONObject("error");
    }

    @Test
    public void orderNeedsOptionsAndWeChat() throws Exception {
        assertEquals("Missing options", error(Page.call(activity, "WechatHK.makePaymentRequest", "{}")).getString("message"));
        // With WeChat absent sendReq fails, so WeChatPay rejects with its own message and keeps no
        // pending call.
        assertEquals("WeChat did not take the order", error(Page.call(activity, "WechatHK.makePaymentRequest", ORDER)).getString("message"));
        // With the public static listener cleared, the plugin rejects before any WeChat step.
        WechatHKPlugin.weChatPayListener = null;
        assertEquals("Missing weChatPayListener", error(Page.call(activity, "WechatHK.makePaymentRequest", ORDER)).getString("message"));
    }

    /** Sends ORDER, then WeChat's response with errCode; gives the call's answer. */
    private JSONObject pay(int errCode) throws Exception {
        WXAPIFactory.setWeChatPresent(true);
        String callbackId = Page.send(activity, "WechatHK.makePaymentRequest", ORDER);
        assertNull(Page.answer(callbackId));
        // Plays WeChat's response as intent extras; errStr is null for a success and a message for
        // a failure.
        Intent response = new Intent(activity, WXPayEntryActivity.class)
                .putExtra("errCode", errCode).putExtra("errStr", errCode == 0 ? null : "user cancelled").putExtra("prepayId", "pre1");
        // Building the activity runs its onCreate, which answers the pending call and finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, response).setup();
        return Page.answer(callbackId);
    }

    @Test
    public void weChatsResponseAnswersTheCall() throws Exception {
        JSONObject paid = pay(0);
        assertTrue(paid.getBoolean("success"));
        assertEquals("pre1", paid.getJSONObject("data").getString("prepayId"));
        // errCode -2 rejects with errStr as the message and "-2" as the code, as WeChatPay.onResp
        // turns it.
        JSONObject cancelled = error(pay(-2));
        assertEquals("user cancelled", cancelled.getString("message"));
        assertEquals("-2", cancelled.getString("code"));
    }
}
