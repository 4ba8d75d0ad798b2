/*
 * Maps a reply with an integer status and a list of entries, each pairing a numeric connector id
 * with a status string.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The active transactions of one station, one per connector. data stays empty when the key is
 * missing.
 */
public class OCPPActiveTransactionResponse {

    @SerializedName("data")
    @Expose
    private List<Data> data = new ArrayList<>();
    @SerializedName("status")
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("connectorId")
        @Expose
        private int connectorId;
        /**
         * A string, unlike the outer int status; both use the key status, but at different levels
         * of the JSON.
         */
        @SerializedName("status")
        @Expose
        private String status;

        public int getConnectorId() {
            return connectorId;
        }

        public String getStatus() {
            return status;
        }
    }
}
