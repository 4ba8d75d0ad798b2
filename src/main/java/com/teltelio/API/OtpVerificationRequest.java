/*
 * OTP check body that repeats the email and password with the code, plus the org id as a String.
 */
package com.teltelio.API;

import com.teltelio.Utils.AppConfig;

public class OtpVerificationRequest {
    public String email = "";
    public String password = "";
    public String otp = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
