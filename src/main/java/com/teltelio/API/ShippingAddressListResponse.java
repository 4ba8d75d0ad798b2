/*
 * Maps a reply listing shipping addresses: a numeric status, a message and an items list with one
 * Item per address. Gson fills each field by its serialized name. Each Item gives an address id
 * plus address line, district, city, state, country and zip code as text, and offers getters only.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShippingAddressListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "items" key, so check it before iterating; an empty JSON array
     * gives an empty list instead.
     */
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

        /**
         * A primitive, so a missing "addressId" reads as 0 rather than null.
         */
        @SerializedName("addressId")
        @Expose
        private int addressId;
        @SerializedName("addressLine1")
        @Expose
        private String addressLine1;
        @SerializedName("district")
        @Expose
        private String district;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * Stored as a string exactly as received; no format is checked here.
         */
        @SerializedName("zipCode")
        @Expose
        private String zipCode;

        public int getAddressId() {
            return addressId;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getDistrict() {
            return district;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getZipCode() {
            return zipCode;
        }
    }
}
