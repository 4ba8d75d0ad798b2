/*
 * Maps the detail reply for one charging station. The outer class declares no fields of its own;
 * the nested Data carries the station's identity, address, coordinates, site currency and parking,
 * fees, reservation, favourite and notify flags, notes, provision times, a list of ports and a
 * ratingsAndReview list. Gson fills each field by its serialized name, and every type offers
 * getters only. Primitive fields read as 0 when their key is absent, while boxed Double and
 * Boolean fields read as null.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StationDetailsResponse {

    /**
     * Holds every station field, with objects such as Site and Port nested inside it to match the
     * JSON nesting, e.g. {"site":{"currencySymbol":"..."}} lands in getSite().getCurrencySymbol().
     */
    public static class Data {

        /**
         * Primitive, so an absent key reads as 0; the boxed fields below read as null instead.
         */
        @SerializedName("stationId")
        @Expose
        private int stationId;
        /**
         * The reference number is kept as text under its own key, separate from the numeric
         * stationId.
         */
        @SerializedName("referNo")
        @Expose
        private String referNo;
        @SerializedName("stationName")
        @Expose
        private String stationName;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("coordinates")
        @Expose
        private Coordinates coordinates;
        @SerializedName("site")
        @Expose
        private Site site;
        @SerializedName("level")
        @Expose
        private String level;
        /**
         * A separate int from the ports list below, so the count and the list length need not
         * agree.
         */
        @SerializedName("portQuantity")
        @Expose
        private int portQuantity;
        @SerializedName("operatedBy")
        @Expose
        private String operatedBy;
        @SerializedName("ownedBy")
        @Expose
        private String ownedBy;
        /**
         * Boxed Double, so a missing rating gives null, and unboxing it into a double throws
         * NullPointerException; check it before doing arithmetic.
         */
        @SerializedName("rating")
        @Expose
        private Double rating;
        @SerializedName("stationType")
        @Expose
        private String stationType;
        @SerializedName("stationMode")
        @Expose
        private String stationMode;
        @SerializedName("stationStatus")
        @Expose
        private String stationStatus;
        @SerializedName("capacity")
        @Expose
        private String capacity;
        /**
         * The field and its key spell "chager" as the JSON does; changing the string in
         * SerializedName stops the value from binding.
         */
        @SerializedName("chagerType")
        @Expose
        private String chagerType;
        @SerializedName("ada")
        @Expose
        private String ada;
        @SerializedName("transactionFee")
        @Expose
        private Double transactionFee;
        /**
         * Boxed Boolean: true, false, or null when absent, so using it directly in an if can throw
         * on null.
         */
        @SerializedName("reservation")
        @Expose
        private Boolean reservation;
        /**
         * Kept apart from the reservation flag; nothing here ties a fee to reservation being true.
         */
        @SerializedName("reservationFee")
        @Expose
        private Double reservationFee;
        @SerializedName("favourite")
        @Expose
        private Boolean favourite;
        @SerializedName("notify")
        @Expose
        private Boolean notify;
        /**
         * Notes wraps a single text field, so the JSON shape is {"notes":{"text":"..."}}.
         */
        @SerializedName("notes")
        @Expose
        private Notes notes;
        @SerializedName("stationProvision")
        @Expose
        private StationProvision stationProvision;
        /**
         * Null when "ports" is missing; an empty array gives an empty list.
         */
        @SerializedName("ports")
        @Expose
        private ArrayList<Port> ports;
        @SerializedName("ratingsAndReview")
        @Expose
        private ArrayList<RatingsAndReview> ratingsAndReview;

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

        public Coordinates getCoordinates() {
            return coordinates;
        }

        public Site getSite() {
            return site;
        }

        public String getLevel() {
            return level;
        }

        public int getPortQuantity() {
            return portQuantity;
        }

        public String getOperatedBy() {
            return operatedBy;
        }

        public String getOwnedBy() {
            return ownedBy;
        }

        public Double getRating() {
            return rating;
        }

        public String getStationType() {
            return stationType;
        }

        public String getStationMode() {
            return stationMode;
        }

        public String getStationStatus() {
            return stationStatus;
        }

        public String getCapacity() {
            return capacity;
        }

        public String getChagerType() {
            return chagerType;
        }

        public String getAda() {
            return ada;
        }

        public Double getTransactionFee() {
            return transactionFee;
        }

        public Boolean getReservation() {
            return reservation;
        }

        public Double getReservationFee() {
            return reservationFee;
        }

        public Boolean getFavourite() {
            return favourite;
        }

        public Boolean getNotify() {
            return notify;
        }

        public Notes getNotes() {
            return notes;
        }

        public StationProvision getStationProvision() {
            return stationProvision;
        }

        public ArrayList<Port> getPorts() {
            return ports;
        }

        public ArrayList<RatingsAndReview> getRatingsAndReview() {
            return ratingsAndReview;
        }

        /**
         * Both values stay strings, so a caller needing numbers must parse them, e.g.
         * Double.parseDouble("9.93") gives 9.93, while a blank or null value throws instead.
         */
        public static class Coordinates {

            @SerializedName("latitude")
            @Expose
            private String latitude;
            @SerializedName("longitude")
            @Expose
            private String longitude;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }

        /**
         * Currency symbol and code are given once per site; no price field in this file carries
         * its own currency.
         */
        public static class Site {

            @SerializedName("currencySymbol")
            @Expose
            private String currencySymbol;
            @SerializedName("currencyCode")
            @Expose
            private String currencyCode;
            @SerializedName("parkingType")
            @Expose
            private String parkingType;
            /**
             * Boxed Double that is null when the reply omits it, separate from the free-text
             * parkingPriceNotes.
             */
            @SerializedName("parkingPrice")
            @Expose
            private Double parkingPrice;
            @SerializedName("parkingPriceNotes")
            @Expose
            private String parkingPriceNotes;

            public String getCurrencySymbol() {
                return currencySymbol;
            }

            public String getCurrencyCode() {
                return currencyCode;
            }

            public String getParkingType() {
                return parkingType;
            }

            public Double getParkingPrice() {
                return parkingPrice;
            }

            public String getParkingPriceNotes() {
                return parkingPriceNotes;
            }
        }

        public static class Notes {

            @SerializedName("text")
            @Expose
            private String text;

            public String getText() {
                return text;
            }
        }

        /**
         * Start and end times are kept as raw strings; no format or order between them is enforced
         * here.
         */
        public static class StationProvision {

            @SerializedName("startTime")
            @Expose
            private String startTime;
            @SerializedName("endTime")
            @Expose
            private String endTime;

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }
        }

        /**
         * One entry of the ports list: its id, a Connector, a price with its unit string, and a
         * Status object.
         */
        public static class Port {

            @SerializedName("id")
            @Expose
            private int id;
            @SerializedName("connector")
            @Expose
            private Connector connector;
            @SerializedName("portPrice")
            @Expose
            private Double portPrice;
            @SerializedName("portPriceUnit")
            @Expose
            private String portPriceUnit;
            @SerializedName("status")
            @Expose
            private Status status;

            public int getId() {
                return id;
            }

            public Connector getConnector() {
                return connector;
            }

            public Double getPortPrice() {
                return portPrice;
            }

            public String getPortPriceUnit() {
                return portPriceUnit;
            }

            public Status getStatus() {
                return status;
            }

            /**
             * Connector name and displayName are two independent strings from the reply; nothing
             * here derives one from the other.
             */
            public static class Connector {

                @SerializedName("name")
                @Expose
                private String name;
                @SerializedName("displayName")
                @Expose
                private String displayName;

                public String getName() {
                    return name;
                }

                public String getDisplayName() {
                    return displayName;
                }
            }

            /**
             * Wraps one string, so the port JSON reads {"status":{"status":"..."}} and the text is
             * reached with port.getStatus().getStatus().
             */
            public static class Status {

                @SerializedName("status")
                @Expose
                private String status;

                public String getStatus() {
                    return status;
                }
            }
        }
    }
}
