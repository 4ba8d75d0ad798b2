/*
 * Record of one finished charging session for display: station, port, energy, times, cost
 * breakdown, currency and feedback. Numeric amounts are Double wrappers starting at 0.0, so they
 * are non-null until assigned, while pricePerUnit is text beside the numeric price.
 */
package com.teltelio.Class;

public class ChargingActivity {
    public String referNo = "";
    public String stationName = "";
    public String stationAddress = "";
    public String port = "";
    public String level = "";
    public String sessionId = "";
    public Double kWhUsed = 0.0;
    public String startTime = "";
    public String endTime = "";
    public Double duration = 0.0;
    public Double price = 0.0;
    public String pricePerUnit = "";
    public Double cost = 0.0;
    public Double transactionFee = 0.0;
    public Double VAT = 0.0;
    public Double total = 0.0;
    public String currencyCode = "";
    public String currencySymbol = "";
    public int feedbackId = 0;
    public int feedbackCount = 0;
    public String feedbackComment = "";
}
