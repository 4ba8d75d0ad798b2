/*
 * Maps a charging activity reply in three layers: a status and message at the top, a data object,
 * and inside it a page of charging sessions plus a list of graph points. The page gives limit and
 * total as ints and the sessions as items, and each session holds station and port text, energy
 * used, start and end strings, prices, fees, totals, currency and feedback fields. Graph points
 * pair a caption with spent and kWhUsed amounts. Every type only holds values read from JSON;
 * nothing is computed here.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChargingActivityResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The type List here is the nested Data.List class below, not java.util.List; the file
         * imports only ArrayList, so the names never clash.
         */
        @SerializedName("list")
        @Expose
        private List list;
        @SerializedName("graphItems")
        @Expose
        private ArrayList<Graph> graphItems;

        public List getList() {
            return list;
        }

        public ArrayList<Graph> getGraphItems() {
            return graphItems;
        }

        /**
         * Hides java.util.List inside Data, so code that needs both must qualify one of them.
         */
        public static class List {

            /**
             * limit and total are primitive ints, so absent keys read as 0.
             */
            @SerializedName("limit")
            @Expose
            private int limit;
            @SerializedName("total")
            @Expose
            private int total;
            @SerializedName("items")
            @Expose
            private ArrayList<Item> items;

            public int getLimit() {
                return limit;
            }

            public int getTotal() {
                return total;
            }

            public ArrayList<Item> getItems() {
                return items;
            }

            /**
             * One charging session; its Double fields are boxed and stay null when a key is
             * missing, and unboxing one of them then throws NullPointerException.
             */
            public static class Item {

                @SerializedName("referNo")
                @Expose
                private String referNo;
                @SerializedName("stationName")
                @Expose
                private String stationName;
                @SerializedName("stationAddress")
                @Expose
                private String stationAddress;
                @SerializedName("portName")
                @Expose
                private String portName;
                @SerializedName("level")
                @Expose
                private String level;
                @SerializedName("sessionId")
                @Expose
                private String sessionId;
                /**
                 * The field and the JSON key both start with a lower-case k; Gson matches key
                 * names exactly, so a key spelled KWhUsed would not fill it.
                 */
                @SerializedName("kWhUsed")
                @Expose
                private Double kWhUsed;
                /**
                 * startDate and endDate stay raw strings; no date parsing happens here.
                 */
                @SerializedName("startDate")
                @Expose
                private String startDate;
                @SerializedName("endDate")
                @Expose
                private String endDate;
                @SerializedName("duration")
                @Expose
                private Double duration;
                @SerializedName("portPrice")
                @Expose
                private Double portPrice;
                @SerializedName("portPriceUnit")
                @Expose
                private String portPriceUnit;
                @SerializedName("cost")
                @Expose
                private Double cost;
                @SerializedName("transactionFee")
                @Expose
                private Double transactionFee;
                /**
                 * Both the field and the key are the upper-case VAT; the getter is getVAT.
                 */
                @SerializedName("VAT")
                @Expose
                private Double VAT;
                @SerializedName("totalAmount")
                @Expose
                private Double totalAmount;
                @SerializedName("currencyCode")
                @Expose
                private String currencyCode;
                @SerializedName("currencySymbol")
                @Expose
                private String currencySymbol;
                /**
                 * Primitive int, so a missing feedbackId reads as 0.
                 */
                @SerializedName("feedbackId")
                @Expose
                private int feedbackId;
                /**
                 * The key spells feedBack with a capital B, unlike feedbackId above, and the exact
                 * spelling must match.
                 */
                @SerializedName("feedBackCount")
                @Expose
                private int feedBackCount;
                @SerializedName("feedBackComment")
                @Expose
                private String feedBackComment;

                public String getReferNo() {
                    return referNo;
                }

                public String getStationName() {
                    return stationName;
                }

                public String getStationAddress() {
                    return stationAddress;
                }

                public String getPortName() {
                    return portName;
                }

                public String getLevel() {
                    return level;
                }

                public String getSessionId() {
                    return sessionId;
                }

                /**
                 * The getter keeps the field's lower-case k after get.
                 */
                public Double getkWhUsed() {
                    return kWhUsed;
                }

                public String getStartDate() {
                    return startDate;
                }

                public String getEndDate() {
                    return endDate;
                }

                public Double getDuration() {
                    return duration;
                }

                public Double getPortPrice() {
                    return portPrice;
                }

                public String getPortPriceUnit() {
                    return portPriceUnit;
                }

                public Double getCost() {
                    return cost;
                }

                public Double getTransactionFee() {
                    return transactionFee;
                }

                public Double getVAT() {
                    return VAT;
                }

                public Double getTotalAmount() {
                    return totalAmount;
                }

                public String getCurrencyCode() {
                    return currencyCode;
                }

                public String getCurrencySymbol() {
                    return currencySymbol;
                }

                public int getFeedbackId() {
                    return feedbackId;
                }

                public int getFeedBackCount() {
                    return feedBackCount;
                }

                public String getFeedBackComment() {
                    return feedBackComment;
                }
            }
        }

        /**
         * One graph point: caption is text, while spent and kWhUsed are boxed Doubles that may be
         * null.
         */
        public static class Graph {

            @SerializedName("caption")
            @Expose
            private String caption;
            @SerializedName("spent")
            @Expose
            private Double spent;
            /**
             * Same key name as Item's kWhUsed, but read separately at this level.
             */
            @SerializedName("kWhUsed")
            @Expose
            private Double kWhUsed;

            public String getCaption() {
                return caption;
            }

            public Double getSpent() {
                return spent;
            }

            public Double getkWhUsed() {
                return kWhUsed;
            }
        }
    }
}
