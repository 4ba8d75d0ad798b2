/*
 * Holds a reservation list reply: a status, a message and items. Each item carries the reservation
 * id, an id tag, an end time string, the port's numeric id and name, and a nested Station object
 * with the station's id, reference number, name and address.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReservationListResponse {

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

        @SerializedName("reservationId")
        @Expose
        private String reservationId;
        @SerializedName("idTag")
        @Expose
        private String idTag;
        @SerializedName("endTime")
        @Expose
        private String endTime;
        @SerializedName("portId")
        @Expose
        private int portId;
        @SerializedName("portName")
        @Expose
        private String portName;
        @SerializedName("station")
        @Expose
        private Station station;

        public String getReservationId() {
            return reservationId;
        }

        public String getIdTag() {
            return idTag;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getPortId() {
            return portId;
        }

        public String getPortName() {
            return portName;
        }

        public Station getStation() {
            return station;
        }

        /**
         * Static nested type, so Gson builds it without an enclosing Item instance.
         */
        public static class Station {

            @SerializedName("stationId")
            @Expose
            private int stationId;
            @SerializedName("referNo")
            @Expose
            private String referNo;
            @SerializedName("stationName")
            @Expose
            private String stationName;
            @SerializedName("address")
            @Expose
            private String address;

            public int getStationId() {
                return stationId;
            }

            public String getReferNo() {
                return referNo;
            }

            public String getStationName() {
                return stationName;
            }

            public String getAddress() {
                return address;
            }
        }
    }
}
