/*
 * Maps a reply listing stations: a status, a message and a data array with one Data per station.
 * Each Data is a flat summary with the id, reference number, name, address, currency, charger,
 * EVSE and connector types, port count, vending price and unit, status notification and distance.
 * It has no nested objects, unlike the Data in the station detail reply. Gson binds each field by
 * its serialized name.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StationListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "data" is absent; an empty array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Data> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("stationId")
        @Expose
        private int stationId;
        @SerializedName("referNo")
        @Expose
        private String referNo;
        @SerializedName("stationName")
        @Expose
        private String stationName;
        /**
         * Keyed "stationAddress" here, while the detail reply uses "address", so the two Data
         * classes do not read the same JSON.
         */
        @SerializedName("stationAddress")
        @Expose
        private String stationAddress;
        @SerializedName("currencyType")
        @Expose
        private String currencyType;
        @SerializedName("currencySymbol")
        @Expose
        private String currencySymbol;
        /**
         * Spelled "chagerType" to match the JSON key; the key string must stay as it is for the
         * value to bind.
         */
        @SerializedName("chagerType")
        @Expose
        private String chagerType;
        @SerializedName("evseType")
        @Expose
        private String evseType;
        @SerializedName("portQuantity")
        @Expose
        private int portQuantity;
        @SerializedName("connectorType")
        @Expose
        private String connectorType;
        @SerializedName("connectorName")
        @Expose
        private String connectorName;
        /**
         * Boxed Double, null when absent, with its unit carried separately in vendingPriceUnit.
         */
        @SerializedName("vendingPricePerUnit")
        @Expose
        private Double vendingPricePerUnit;
        @SerializedName("vendingPriceUnit")
        @Expose
        private String vendingPriceUnit;
        @SerializedName("statusNotification")
        @Expose
        private String statusNotification;
        /**
         * Distance arrives as text, not a number, so sorting by it needs parsing first: as
         * strings, "10" sorts before "9".
         */
        @SerializedName("distance")
        @Expose
        private String distance;

        public int getStationId() {
            return stationId;
        }

        public String getReferNo() {
            return referNo;
        }

        public String getStationName() {
            return stationName;
        }

        public String getStationAddress() {
            return stationAddress;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getChagerType() {
            return chagerType;
        }

        public String getEvseType() {
            return evseType;
        }

        public int getPortQuantity() {
            return portQuantity;
        }

        public String getConnectorType() {
            return connectorType;
        }

        public String getConnectorName() {
            return connectorName;
        }

        public Double getVendingPricePerUnit() {
            return vendingPricePerUnit;
        }

        public String getVendingPriceUnit() {
            return vendingPriceUnit;
        }

        public String getStatusNotification() {
            return statusNotification;
        }

        public String getDistance() {
            return distance;
        }
    }
}
