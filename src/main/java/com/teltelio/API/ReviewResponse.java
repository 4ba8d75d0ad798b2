/*
 * Maps the JSON reply for one review: a numeric status and a message around a Data object with the
 * review's id, the author's user id, a date, a rating and the review text. Gson fills the private
 * fields by their serialized names. The class offers getters and no setters, so callers only read
 * what the reply held.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewResponse {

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

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("userId")
        @Expose
        private int userId;
        /**
         * Kept as the raw string from the reply; nothing here parses it into a date type.
         */
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * A primitive, so a reply without "rating" reads as 0 rather than null.
         */
        @SerializedName("rating")
        @Expose
        private int rating;
        @SerializedName("review")
        @Expose
        private String review;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getDate() {
            return date;
        }

        public int getRating() {
            return rating;
        }

        public String getReview() {
            return review;
        }
    }
}
