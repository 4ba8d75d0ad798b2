/*
 * Change-password body whose userId, unlike most here, is an empty String the caller must fill;
 * the org fields come from AppConfig.
 */
package com.teltelio.API;

import com.teltelio.Utils.AppConfig;

public class ChangePasswordRequest {
    public String userId = "";
    public String oldPassword = "";
    public String newPassword = "";
    public String confirmPassword = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
