/*
 * Holds an RFID card list reply: a status, a message and items, each with a card id as hex text
 * and a card type.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFIDListResponse {

    @SerializedName("items")
    @Expose
    private ArrayList<Item> items;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * One card, shaped like Class.RFIDCard.
     */
    public class Item {

        @SerializedName("rfidHex")
        @Expose
        private String rfidHex;
        @SerializedName("cardType")
        @Expose
        private String cardType;

        public String getRfidHex() {
            return rfidHex;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
