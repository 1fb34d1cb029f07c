/*
 * Exposes Google Pay to JavaScript through a Capacitor plugin. load creates a
 * production-environment payments client, and checkNativeGooglePay can replace it with a test
 * client before it asks the client whether the user can pay; it stores that answer in payable.
 * makePaymentRequest refuses to run unless payable is true. It then builds the request JSON with
 * the GooglePay utility, saves the call under its callback id in callId and launches the payment
 * sheet. The sheet's outcome arrives in handleOnActivityResult, which finds the saved call by
 * callId, resolves or rejects it, then releases the call and clears callId.
 */
package com.elvovia.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.elvovia.googlepay.utility.GooglePay;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request code listed here lets the bridge route the payment sheet's activity result back to
 * handleOnActivityResult.
 */
@CapacitorPlugin(name = "GooglePay", requestCodes = {GooglePayPlugin.LOAD_PAYMENT_DATA_REQUEST_CODE})
public class GooglePayPlugin extends Plugin {
    // Passed to AutoResolveHelper and matched in handleOnActivityResult; it must stay listed in
    // the annotation's requestCodes.
    static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 142;
    private static String TAG = "ElvoviaGooglePayPlugin";

    //GooglePay
    private PaymentsClient mPaymentsClient;
    // Used only by echo.
    private GooglePayImplementation implementation = new GooglePayImplementation();

    private View mGooglePayButton;
    // Captured once in load; used to build the payments client and to host the payment sheet.
    private Activity mActivity;

    // Holds the latest isReadyToPay answer. It stays false until a check reports true, and a later
    // false check blocks payments again.
    private boolean payable;

    // Callback id of the pending payment call; it holds one id at a time and is reset to "" once a
    // result is handled.
    private String callId = "";

    @Override
    public void load() {
        super.load();
        this.mActivity = getActivity();
        Log.d(TAG, "ElvoviaGooglePayPlugin load");
        // Starts in production; checkNativeGooglePay with ENVIRONMENT_PRODUCTION false swaps in a
        // test client.
        setMPaymentsClient(true);
    }

    // Sends the "value" argument back to JavaScript after GooglePayImplementation logs it.
    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    // Builds a client only when none exists, so it never changes the environment of an existing
    // client. Passing a null Boolean would throw on unboxing.
    private void setMPaymentsClient(Boolean ENVIRONMENT_PRODUCTION) {
        if (this.mPaymentsClient == null) {
            this.mPaymentsClient =
                    Wallet.getPaymentsClient(
                            mActivity,
                            new Wallet.WalletOptions.Builder()
                                    .setEnvironment(ENVIRONMENT_PRODUCTION ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                                    .build());
        }
    }

    @PluginMethod
    public void makePaymentRequest(PluginCall call) {
        Log.d(TAG, "google makePaymentRequest");

        // Guards on the state that only a completed checkNativeGooglePay sets.
        if (!payable) {
            call.reject("Google Pay is unpayable, Please call: checkNativeGooglePay first?");
            return;
        }

        //Input data
        Double total = call.getDouble("total", 1.0);
        // Defaults apply when an argument is absent: total 1.0, empty merchant id, gateway "mpgs",
        // currency "HKD". An empty allowedPaymentMethods array makes the request builder return
        // null, which is rejected below.
        String merchantId = call.getString("merchantId", "");
        String gateway = call.getString("gateway", "mpgs");
        String currency = call.getString("currency", "HKD");
        JSArray allowedPaymentMethods = call.getArray("allowedPaymentMethods", new JSArray());

        // Zero or negative totals are rejected; for example, total 0 ends with "The total is 0 ".
        if (total > 0) {
            Log.d(TAG, "charging: " + total);
            JSONObject paymentDataRequestJson = GooglePay.getPaymentDataRequest(gateway, merchantId, total, currency, allowedPaymentMethods);
            if (paymentDataRequestJson == null) {
                call.reject("paymentDataRequestJson is null");
                return;
            }

            // Parses the request JSON string into a request object.
            PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
            if (request != null) {
                // The id and the saved call must be in place before launching, because the result
                // is delivered later to handleOnActivityResult, which looks the call up by this
                // id.
                callId = call.getCallbackId();
                bridge.saveCall(call);
                // resolveTask shows the sheet if needed and delivers the outcome as an activity
                // result carrying LOAD_PAYMENT_DATA_REQUEST_CODE.
                AutoResolveHelper.resolveTask(
                        mPaymentsClient.loadPaymentData(request),
                        mActivity,
                        LOAD_PAYMENT_DATA_REQUEST_CODE);
            } else {
                call.reject("PaymentDataRequest is null");
            }
        } else {
            call.reject("The total is 0 ");
        }
    }

    /**
     * Determine the user's ability to pay with a payment method supported by your app.
     */
    @PluginMethod
    public void checkNativeGooglePay(PluginCall call) {
        JSArray allowedPaymentMethods = call.getArray("allowedPaymentMethods", new JSArray());
        // Defaults to production; only an explicit false rebuilds the client.
        Boolean ENVIRONMENT_PRODUCTION = call.getBoolean("ENVIRONMENT_PRODUCTION", true);
        // setMPaymentsClient would keep the existing production client, so a test client is built
        // directly here. It replaces the shared client for every later call, and passing true
        // afterwards does not switch back.
        if (!ENVIRONMENT_PRODUCTION) {
            mPaymentsClient = null;
            mPaymentsClient =
                    Wallet.getPaymentsClient(
                            mActivity,
                            new Wallet.WalletOptions.Builder()
                                    .setEnvironment(ENVIRONMENT_PRODUCTION ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                                    .build());
        }
        Log.d(TAG, "checkNativeGooglePay");
        // Returns null when allowedPaymentMethods is empty or its first entry lacks the parameters
        // arrays.
        JSONObject isReadyToPayJson = GooglePay.getIsReadyToPayRequest(allowedPaymentMethods);
        if (isReadyToPayJson == null) {
            call.reject("isReadyToPayJson is null");
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        if (request == null) {
            call.reject("IsReadyToPayRequest is null");
            return;
        }

        // The check runs asynchronously; the call is settled only inside the listener.
        Task<Boolean> task = mPaymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try {
                            // getResult(ApiException.class) rethrows an API failure as that
                            // checked type so the catch below rejects the call.
                            boolean result =
                                    task.getResult(ApiException.class);

                            // Stored whether true or false, so the latest check decides whether
                            // makePaymentRequest proceeds.
                            payable = result;

                            JSObject json = new JSObject();
                            try {
                                json.put("result", result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            call.resolve(json);
                        } catch (ApiException exception) {
                            call.reject(exception.toString());
                        }
                    }
                });
    }


    /**
     * Google Pay 回調
     */
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "handleOnActivityResult" + requestCode + "-" + resultCode);

        // Fetched by the id saved in makePaymentRequest.
        PluginCall callBack = bridge.getSavedCall(callId);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                // Result codes other than these three leave the saved call and callId untouched.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        Log.d(TAG, "pay success");
                        handlePaymentSuccess(paymentData, callBack);
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "pay cancelled");
                        // Cancellation rejects with the code "0".
                        handleFail("cancelled", 0, callBack);
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        // The status code is sent as its decimal string as the rejection code.
                        int statusCode = status.getStatusCode();
                        Log.d(TAG, "pay failed:" + statusCode);
                        handleFail("failed", statusCode, callBack);
                        break;
                }
                break;
        }
    }

    // Converts the payment data to JSON and resolves with only its "paymentMethodData" object. If
    // parsing throws, the exception is printed, and the call stays saved with callId unchanged.
    private void handlePaymentSuccess(PaymentData paymentData, PluginCall callBack) {
        String data = paymentData.toJson();
        try {
            JSObject json = new JSObject(data);
            callBack.resolve(json.getJSObject("paymentMethodData"));
            bridge.releaseCall(callBack);
            callId = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Rejects with reason as the message and code as a string, then frees the saved call and
    // clears callId.
    private void handleFail(String reason, int code, PluginCall callBack) {
        callBack.reject(reason, String.valueOf(code));
        bridge.releaseCall(callBack);
        callId = "";
    }
}
