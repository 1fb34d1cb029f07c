/*
 * Tests the GooglePay plugin through Page, with the test playing the Google Pay sheet: it reads
 * the activity the plugin starts for result and answers it with receiveResult. Each test begins
 * with the wallet not ready, set through PaymentsClient.setWalletReady before the activity is
 * built, and calls checkNativeGooglePay after making it ready. pay() checks how ORDER is turned
 * into the sheet's paymentDataRequest and returns the answer that arrives only after the sheet's
 * result.
 */
package place.order.mang.inasal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google Pay through the page; each test plays the payment sheet. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Options for checkNativeGooglePay, shared with MainActivityTest: one CARD method with
     * PAN_ONLY auth and the VISA and JCB networks.
     */
    static final String METHODS = "{allowedPaymentMethods: [{type: 'CARD', parameters:"
            + " {allowedAuthMethods: ['PAN_ONLY'], allowedCardNetworks: ['VISA', 'JCB']}}]}";
    /**
     * ORDER's fields reappear in the sheet's request: merchantId M1 becomes gatewayMerchantId,
     * gateway mpgs stays gateway, and total 12.5 becomes totalPrice "12.5" with currencyCode PHP.
     */
    private static final String ORDER = "{total: 12.5, merchantId: 'M1', gateway: 'mpgs', currency: 'PHP',"
            + " allowedPaymentMethods: [{parameters: {allowedAuthMethods: ['PAN_ONLY'], allowedCardNetworks: ['VISA']}}]}";

    private MainActivity activity;

    @Before
    public void start() {
        // Reset before the activity is built so a ready wallet from an earlier test does not carry
        // over.
        PaymentsClient.setWalletReady(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean ready() throws Exception {
        return Page.call(activity, "GooglePay.checkNativeGooglePay", METHODS).getJSONObject("data").getBoolean("result");
    }

    @Test
    public void checkAnswersTheWalletsReadiness() throws Exception {
        assertFalse(ready());
        PaymentsClient.setWalletReady(true);
        assertTrue(ready());
        // An empty method list is treated like a missing one: both reject with the same message.
        JSONObject noMethods = Page.call(activity, "GooglePay.checkNativeGooglePay", "{allowedPaymentMethods: []}");
        assertEquals("isReadyToPayJson is null", noMethods.getJSONObject("error").getString("message"));
        JSONObject missingMethods = Page.call(activity, "GooglePay.checkNativeGooglePay", "{}");
        assertEquals("isReadyToPayJson is null", missingMethods.getJSONObject("error").getString("message"));
    }

    /** Pays ORDER and answers the sheet with resultCode and data; gives the call's answer. */
    private JSONObject pay(int resultCode, Intent data) throws Exception {
        PaymentsClient.setWalletReady(true);
        assertTrue(ready());
        // send rather than call, since the answer only comes once the sheet returns; the
        // assertNull below proves none came yet.
        String callbackId = Page.send(activity, "GooglePay.makePaymentRequest", ORDER);
        assertNull(Page.answer(callbackId));
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        // The sheet is started for result with request code 142; receiveResult later answers this
        // same intent.
        assertEquals(142, sheet.requestCode);
        // The request travels as a JSON string extra named paymentDataRequest.
        JSONObject request = new JSONObject(sheet.intent.getStringExtra("paymentDataRequest"));
        JSONObject card = request.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        assertEquals("mpgs", card.getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gateway"));
        assertEquals("M1", card.getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gatewayMerchantId"));
        // Only VISA and PAN_ONLY from ORDER are sent, not JCB from METHODS, so the payment uses
        // the order's own methods.
        assertEquals("[\"VISA\"]", card.getJSONObject("parameters").getJSONArray("allowedCardNetworks").toString());
        assertEquals("[\"PAN_ONLY\"]", card.getJSONObject("parameters").getJSONArray("allowedAuthMethods").toString());
        assertEquals("12.5", request.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals("PHP", request.getJSONObject("transactionInfo").getString("currencyCode"));
        // Delivering the result is what finally answers the call left open by send.
        shadowOf(activity).receiveResult(sheet.intent, resultCode, data);
        return Page.answer(callbackId);
    }

    @Test
    public void paidSheetResolvesThePaymentMethodData() throws Exception {
        // The call resolves with the paymentMethodData object of the paymentData extra, so token
        // tok is found at data.tokenizationData.token.
        Intent paid = new Intent().putExtra("paymentData", "{paymentMethodData: {tokenizationData: {token: 'tok'}}}");
        JSONObject answer = pay(Activity.RESULT_OK, paid);
        assertEquals("tok", answer.getJSONObject("data").getJSONObject("tokenizationData").getString("token"));
    }

    @Test
    public void cancelledOrFailedSheetRejects() throws Exception {
        // A cancelled sheet rejects with message cancelled and code "0"; an error result rejects
        // with failed and takes its code from the statusCode extra, 8 giving "8".
        JSONObject cancelled = pay(Activity.RESULT_CANCELED, null).getJSONObject("error");
        assertEquals("cancelled", cancelled.getString("message"));
        assertEquals("0", cancelled.getString("code"));
        JSONObject failed = pay(AutoResolveHelper.RESULT_ERROR, new Intent().putExtra("statusCode", 8)).getJSONObject("error");
        assertEquals("failed", failed.getString("message"));
        assertEquals("8", failed.getString("code"));
    }

    @Test
    public void paymentNeedsAReadyWalletAndATotal() throws Exception {
        // Before the wallet is ready the payment call fails outright.
        assertFalse(Page.call(activity, "GooglePay.makePaymentRequest", ORDER).getBoolean("success"));
        PaymentsClient.setWalletReady(true);
        assertTrue(ready());
        // A zero total is rejected first, with this exact message including its trailing space; a
        // total of 1 without allowedPaymentMethods then fails on the missing request JSON.
        assertEquals("The total is 0 ", Page.call(activity, "GooglePay.makePaymentRequest", "{total: 0}").getJSONObject("error").getString("message"));
        assertEquals("paymentDataRequestJson is null", Page.call(activity, "GooglePay.makePaymentRequest", "{total: 1}").getJSONObject("error").getString("message"));
    }
}
