/*
 * Login body carrying credentials, the app's org id and name, and a DeviceInfo built from the
 * Context passed to the constructor.
 */
package com.teltelio.API;

import android.content.Context;

import com.teltelio.Class.DeviceInfo;
import com.teltelio.Utils.AppConfig;

public class LoginRequest {

    public String email = "";
    public String password = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
    public DeviceInfo deviceInfo;

    public LoginRequest(Context context) {
        deviceInfo = new DeviceInfo(context);
    }

}
