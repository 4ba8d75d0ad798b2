/*
 * Holds a status, message and data envelope that Gson maps from JSON, with the "data" object
 * parsed into the nested Settings holder. The @SerializedName keys, not the Java names, set the
 * wire format: the JSON key langId, for instance, fills the language field. Settings uses boxed
 * Boolean fields, so a flag absent from the JSON stays null rather than false, and callers that
 * unbox them must allow for that.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse {
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Filled from the JSON key "data"; it stays null if the response has no data object.
     */
    @SerializedName("data")
    @Expose
    private Settings settings;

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

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Non-static inner class whose four fields all come from keys inside the "data" object.
     */
    public class Settings {
        @SerializedName("langId")
        @Expose
        private String language;
        @SerializedName("sessionEnds")
        @Expose
        private Boolean sessionEnds;
        @SerializedName("rfidStatus")
        @Expose
        private Boolean rfidStatus;
        @SerializedName("stationAvailability")
        @Expose
        private Boolean stationAvailability;

        public Boolean getStationAvailability() {
            return stationAvailability;
        }

        public void setStationAvailability(Boolean stationAvailability) {
            this.stationAvailability = stationAvailability;
        }

        public Boolean getRfidStatus() {
            return rfidStatus;
        }

        public void setRfidStatus(Boolean rfidStatus) {
            this.rfidStatus = rfidStatus;
        }

        public Boolean getSessionEnds() {
            return sessionEnds;
        }

        public void setSessionEnds(Boolean sessionEnds) {
            this.sessionEnds = sessionEnds;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }
    }
}
