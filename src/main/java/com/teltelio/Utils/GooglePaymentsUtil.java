/*
 * Builds the JSON requests that a PaymentsClient takes: a readiness check that lists card payment
 * methods, and a payment request that adds gateway tokenization, the price and the merchant name.
 * Both start from baseRequest and reuse cardPaymentMethod. Both return an empty Optional if
 * building the JSON throws.
 */
package com.teltelio.Utils;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.teltelio.PaymentConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Request JSON for wallet payments (request API version 2). Cards are tokenized by the payment
 * gateway named in PaymentConfig.GooglePay, whose token the server charges. Amounts are in US
 * cents.
 */
public class GooglePaymentsUtil {

    public static PaymentsClient createPaymentsClient(Activity activity) {
        // The client is set to the wallet's test environment.
        return Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build());
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject cardPaymentMethod() throws JSONException {
        // Accepts plain card numbers and device cryptograms on the four listed networks.
        // getPaymentDataRequest extends this same object with tokenization.
        return new JSONObject().put("type", "CARD").put("parameters", new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")));
    }

    public static Optional<JSONObject> getIsReadyToPayRequest() {
        try {
            // The readiness check lists the allowed methods only, without any tokenization.
            return Optional.of(baseRequest().put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod())));
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    public static Optional<JSONObject> getPaymentDataRequest(long priceCents) {
        try {
            // Gateway-specific keys are prefixed with the gateway name, so a gateway "gw" gives
            // the keys "gw:version" and "gw:publishableKey".
            JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", new JSONObject()
                    .put("gateway", PaymentConfig.GooglePay.GATEWAY())
                    .put(PaymentConfig.GooglePay.GATEWAY() + ":version", PaymentConfig.GooglePay.GATEWAY_VERSION())
                    .put(PaymentConfig.GooglePay.GATEWAY() + ":publishableKey", PaymentConfig.GooglePay.GATEWAY_KEY()));
            // BigDecimal.valueOf(priceCents, 2) moves the decimal point two places, so 1234 cents
            // gives "12.34" and 5 gives "0.05". FINAL marks the total as one that will not change.
            return Optional.of(baseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod().put("tokenizationSpecification", tokenization)))
                    .put("transactionInfo", new JSONObject().put("totalPrice", BigDecimal.valueOf(priceCents, 2).toPlainString())
                            .put("totalPriceStatus", "FINAL").put("countryCode", AppConfig.COUNTRY_CODE).put("currencyCode", "USD"))
                    .put("merchantInfo", new JSONObject().put("merchantName", PaymentConfig.GooglePay.MERCHANT_NAME())));
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
}
