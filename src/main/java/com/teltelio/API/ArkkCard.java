package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArkkCard {

    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("lastDigits")
    @Expose
    private String lastDigits;
    @SerializedName("expirationMonth")
    @Expose
    private String expirationMonth;
    @SerializedName("expirationYear")
    @Expose
    private String expirationYear;

    public String getBrand() {
        return brand;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }
}
