/*
 * Mutable state of a charging session on a station port; status starts as AppConfig.PLANNED and
 * readings start at 0.0 as Double wrappers.
 */
package com.teltelio.Class;

import com.teltelio.Utils.AppConfig;

public class ChargingSession {
    public String sessionId = "", chargerType = "";
    public Double SOC = 0.0;
    public Double kWh = 0.0;
    public Double duration = 0.0;
    public Double spent = 0.0;
    public Double miles = 0.0;
    public int portId = 0;
    public String status = AppConfig.PLANNED;
    public int stationId = 0;
    public String referNo = "";
    public String stationName = "";
    public String address = "";
    public String stationType = "";
}
