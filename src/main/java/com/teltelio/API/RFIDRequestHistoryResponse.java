/*
 * Holds a history of RFID card requests: a status, a message and items, each giving an order id, a
 * count and a date-time string.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFIDRequestHistoryResponse {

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

        @SerializedName("orderId")
        @Expose
        private String orderId;
        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("dateTime")
        @Expose
        private String dateTime;

        public String getOrderId() {
            return orderId;
        }

        public int getCount() {
            return count;
        }

        public String getDateTime() {
            return dateTime;
        }
    }
}
