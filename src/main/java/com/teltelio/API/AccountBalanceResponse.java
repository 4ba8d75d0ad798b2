/*
 * Holds a balance reply: an integer status and a data object giving the account balance and a
 * black-list flag.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountBalanceResponse {

    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("status")
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("accountBalance")
        @Expose
        private Double accountBalance;
        @SerializedName("blackList")
        @Expose
        private Boolean blackList;

        public Double getAccountBalance() {
            return accountBalance;
        }

        public Boolean getBlackList() {
            return blackList;
        }
    }
}
