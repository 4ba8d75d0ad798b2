/*
 * Holds a list reply: a status code and items, each with a numeric id and a name.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CantonOrDistrictListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("items")
    @Expose
    private ArrayList<Data> items;

    public int getStatus() {
        return status;
    }

    public ArrayList<Data> getItems() {
        return items;
    }

    public static class Data {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
