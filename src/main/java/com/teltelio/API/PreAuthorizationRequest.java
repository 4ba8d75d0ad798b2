/*
 * Guest pre-authorization body with card details, contact fields and device data; orgId and
 * deviceToken come from AppConfig at construction.
 */
package com.teltelio.API;

import android.os.Build;

import com.teltelio.Utils.AppConfig;

public class PreAuthorizationRequest {
    public int orgId = AppConfig.ORG_ID;
    public int stationId = 0;
    public int portId = 0;
    public String email = "";
    public String phone = "";
    public String billingAddress = "";
    public String zipCode = "";
    public Double authorizeAmount = 0.0;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String CVV = "";
    public String deviceType = "Android";
    /**
     * Device name is the manufacturer and model from android.os.Build, joined by one space.
     */
    public String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    public String deviceToken = AppConfig.DEVICE_TOKEN;
}
