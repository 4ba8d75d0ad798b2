package com.teltelio.Class;

import android.content.Context;
import android.os.Build;

import com.teltelio.Utils.AppConfig;

/**
 * The device part of login and sign-up requests. deviceToken is copied from AppConfig when the
 * object is created; appVersion is the installed version name.
 */
public class DeviceInfo {
    public String deviceType = "Android";
    public String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    public String deviceToken = AppConfig.DEVICE_TOKEN;
    public String appVersion = "";

    public DeviceInfo(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
    }
}
