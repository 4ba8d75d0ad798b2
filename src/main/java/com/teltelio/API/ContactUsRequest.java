/*
 * Contact form body; sendCopyToUser defaults to false, and orgId is AppConfig.ORG_ID turned into a
 * String, with orgName beside it.
 */
package com.teltelio.API;

import com.teltelio.Utils.AppConfig;

public class ContactUsRequest {
    public String subject = "";
    public String vehicleMake = "";
    public String vehicleModel = "";
    public String message = "";
    public String email = "";
    public Boolean sendCopyToUser = false;
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
