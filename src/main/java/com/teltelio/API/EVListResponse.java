/*
 * Holds a status code and the vehicles from the items key as a list of EV objects.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teltelio.Class.EV;

import java.util.ArrayList;

public class EVListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("items")
    @Expose
    private ArrayList<EV> items;

    public int getStatus() {
        return status;
    }

    public ArrayList<EV> getItems() {
        return items;
    }
}
