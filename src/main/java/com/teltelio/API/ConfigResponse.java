/*
 * Gson target for the config response: a status code, a message and a nested Data object. Data
 * holds fees, card and fob prices, shipping cost, a per-order card limit and an app version. Every
 * Data field is a boxed type, so a key the server leaves out stays null and callers must check it
 * before unboxing.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so code creating one by hand needs an enclosing
     * ConfigResponse, as in response.new Data().
     */
    public class Data {

        @SerializedName("payAsYouGoProcessingFee")
        @Expose
        private Double payAsYouGoProcessingFee;
        @SerializedName("payAsYouGoPreAuthorizationAmount")
        @Expose
        private Double payAsYouGoPreAuthorizationAmount;
        @SerializedName("rfidprice")
        @Expose
        private Double rfidPrice;
        @SerializedName("fobprice")
        @Expose
        private Double fobPrice;
        @SerializedName("rfidShippingCost")
        @Expose
        private Double rfidShippingCost;
        /**
         * Integer, not int, so a missing key gives null, and auto-unboxing that null into an int
         * throws NullPointerException.
         */
        @SerializedName("rfidlimitPerOrder")
        @Expose
        private Integer rfidLimitPerOrder;
        @SerializedName("appVersion")
        @Expose
        private String appVersion;

        public Double getPayAsYouGoProcessingFee() {
            return payAsYouGoProcessingFee;
        }

        public void setPayAsYouGoProcessingFee(Double payAsYouGoProcessingFee) {
            this.payAsYouGoProcessingFee = payAsYouGoProcessingFee;
        }

        public Double getPayAsYouGoPreAuthorizationAmount() {
            return payAsYouGoPreAuthorizationAmount;
        }

        public void setPayAsYouGoPreAuthorizationAmount(Double payAsYouGoPreAuthorizationAmount) {
            this.payAsYouGoPreAuthorizationAmount = payAsYouGoPreAuthorizationAmount;
        }

        public Double getRfidPrice() {
            return rfidPrice;
        }

        public void setRfidPrice(Double rfidPrice) {
            this.rfidPrice = rfidPrice;
        }

        public Double getFobPrice() {
            return fobPrice;
        }

        public void setFobPrice(Double fobPrice) {
            this.fobPrice = fobPrice;
        }

        public Double getRfidShippingCost() {
            return rfidShippingCost;
        }

        public void setRfidShippingCost(Double rfidShippingCost) {
            this.rfidShippingCost = rfidShippingCost;
        }

        public Integer getRfidLimitPerOrder() {
            return rfidLimitPerOrder;
        }

        public void setRfidLimitPerOrder(Integer rfidLimitPerOrder) {
            this.rfidLimitPerOrder = rfidLimitPerOrder;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
