/*
 * Builds Google Pay API request JSON, version 2.0, for the readiness check and for loading payment
 * data. Both public builders take card parameters from the first element of the caller's array and
 * copy only its allowedAuthMethods and allowedCardNetworks. The payment request also adds a
 * gateway tokenization specification, transaction info and merchant info. Any JSONException, such
 * as from an empty array or missing keys, makes the public builders return null instead of
 * throwing.
 */
package com.elvovia.googlepay.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    /**
     * Shared base of both requests: apiVersion 2, apiVersionMinor 0.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("apiVersion", 2);
        request.put("apiVersionMinor", 0);
        return request;
    }

    /**
     * Uses PAYMENT_GATEWAY tokenization, so the token is produced for the named gateway and its
     * merchant id.
     */
    private static JSONObject getTokenizationSpecification(String gateway, String gatewayMerchantId) throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "PAYMENT_GATEWAY");

        JSONObject params = new JSONObject();
        params.put("gateway", gateway);
        params.put("gatewayMerchantId", gatewayMerchantId);

        tokenizationSpecification.put(
                "parameters",
                params);
        return tokenizationSpecification;
    }

    private static JSONArray getAllowedCardNetworks() {
        return new JSONArray()
                .put("MASTERCARD")
                .put("VISA");
    }

    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray().put("CRYPTOGRAM_3DS");
    }

    /**
     * The type is always "CARD" whatever the input says, and any other keys under "parameters" are
     * dropped. getJSONObject and getJSONArray throw when a key is missing or of the wrong type.
     */
    private static JSONObject getBaseCardPaymentMethod(JSONObject paymentOptions) throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();

        JSONObject parameters = paymentOptions.getJSONObject("parameters");
        JSONArray allowedAuthMethods = parameters.getJSONArray("allowedAuthMethods");
        JSONArray allowedCardNetworks = parameters.getJSONArray("allowedCardNetworks");

        cardPaymentMethod.put("type", "CARD");
        cardPaymentMethod.put("parameters", new JSONObject()
                .put("allowedAuthMethods", allowedAuthMethods)
                .put("allowedCardNetworks", allowedCardNetworks));
        return cardPaymentMethod;
    }

    /**
     * Adds the tokenization specification, which the payment request needs and the readiness
     * request omits.
     */
    private static JSONObject getCardPaymentMethod(String gateway, String gatewayMerchantId, JSONObject paymentOptions) throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod(paymentOptions);
        cardPaymentMethod.put("tokenizationSpecification", getTokenizationSpecification(gateway, gatewayMerchantId));
        return cardPaymentMethod;
    }

    private static JSONObject getTransactionInfo(double total, String currencyCode) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        // String.valueOf(double) formats the price, so 12.5 becomes "12.5" and 100 becomes
        // "100.0".
        transactionInfo.put("totalPrice", String.valueOf(total));
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("currencyCode", currencyCode);
        return transactionInfo;
    }

    /**
     * Sends a fixed merchant name regardless of the caller's input.
     */
    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Example Merchant");
    }


    /**
     * Contains only the card method, with no tokenization or transaction details.
     */
    public static JSONObject getIsReadyToPayRequest(JSONArray paymentOptions) {
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getBaseCardPaymentMethod(paymentOptions.getJSONObject(0))));

            return isReadyToPayRequest;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Example: gateway "mpgs", currency "HKD" and total 1.0 yield a request with totalPrice "1.0",
     * currencyCode "HKD" and one CARD method tokenized for "mpgs".
     */
    public static JSONObject getPaymentDataRequest(String gateway, String gatewayMerchantId, double total, String currencyCode, JSONArray paymentOptions) {
        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getCardPaymentMethod(gateway, gatewayMerchantId, paymentOptions.getJSONObject(0))));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(total, currencyCode));
            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            return paymentDataRequest;
        } catch (JSONException e) {
            return null;
        }
    }
}
