/*
 * Holds a promo code history reply: a status, a message and items, each recording an amount, the
 * code used and a date.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromoCodeHistoryResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("items")
    @Expose
    private ArrayList<Item> items;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {

        @SerializedName("amount")
        @Expose
        private double amount;
        @SerializedName("promoCode")
        @Expose
        private String promoCode;
        @SerializedName("date")
        @Expose
        private String date;

        public double getAmount() {
            return amount;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public String getDate() {
            return date;
        }
    }
}
