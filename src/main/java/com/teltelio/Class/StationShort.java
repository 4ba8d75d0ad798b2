/*
 * Keeps a smaller copy of a Station's identity, pricing, reservation and currency fields. The
 * field initializers and the no-argument constructor set the same values, so either route gives
 * the same state. The copy constructor applies the same null fallbacks as Station's response
 * constructor: "json" for type and an empty string for charger type.
 */
package com.teltelio.Class;

public class StationShort {
    public int stationId = 0;
    public String referNo = "";
    public String stationType = "";
    public String stationMode = "";
    public String stationStatus = "";
    public String capacity = "";
    public String chagerType = "";
    public Double transactionFee = 0.0;
    public Boolean reservation = false;
    public Double reservationFee = 0.0;
    public Boolean notify = false;
    public String currencySymbol = "";
    public String currencyCode = "";
    public String level = ""; //dc or ac

    public StationShort(){
        stationId = 0;
        referNo = "";
        stationType = "";
        stationMode = "";
        stationStatus = "";
        capacity = "";
        chagerType = "";
        transactionFee = 0.0;
        reservation = false;
        reservationFee = 0.0;
        notify = false;
        currencySymbol = "";
        currencyCode = "";
        level = "";
    }

    /**
     * References and wrapper values are copied as they are, so a null transactionFee, reservation
     * or notify on the station stays null here. A null station throws a NullPointerException on
     * its first field read.
     */
    public StationShort(Station station){
        stationId = station.stationId;
        referNo = station.referNo;
        stationType = (station.stationType == null) ? "json" : station.stationType;
        stationMode = station.stationMode;
        stationStatus = station.stationStatus;
        capacity = station.capacity;
        chagerType = (station.chagerType == null) ? "" : station.chagerType;
        transactionFee = station.transactionFee;
        reservation = station.reservation;
        reservationFee = station.reservationFee;
        notify = station.notify;
        currencySymbol = station.currencySymbol;
        currencyCode = station.currencyCode;
        level = station.level;
    }
}
