/*
 * Holds one stored payment card as it arrives in JSON: brand, last digits, expiry month and year,
 * a payment account id, a network transaction id, and a billing address and zipcode.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * All eight fields are Strings; a JSON number sent for one of them is stored as its text.
 */
public class ArkkCard {

    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("lastDigits")
    @Expose
    private String lastDigits;
    /**
     * Month and year stay strings, so a value such as "05" keeps its leading zero exactly as sent.
     */
    @SerializedName("expirationMonth")
    @Expose
    private String expirationMonth;
    @SerializedName("expirationYear")
    @Expose
    private String expirationYear;
    @SerializedName("paymentAccountId")
    @Expose
    private String paymentAccountId;
    @SerializedName("networkTransactionId")
    @Expose
    private String networkTransactionId;
    @SerializedName("billingAddress1")
    @Expose
    private String billingAddress1;
    @SerializedName("billingZipcode")
    @Expose
    private String billingZipcode;

    public String getBrand() {
        return brand;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getPaymentAccountId() {
        return paymentAccountId;
    }

    public String getNetworkTransactionId() {
        return networkTransactionId;
    }

    public String getBillingAddress1() {
        return billingAddress1;
    }

    public String getBillingZipcode() {
        return billingZipcode;
    }
}
