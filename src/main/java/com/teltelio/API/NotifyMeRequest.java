/*
 * Notify-me body; deviceToken and userId are copied at construction, so later changes to AppConfig
 * or User miss older instances.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class NotifyMeRequest {
    public int userId = User.userId;
    public int stationId = 0;
    public String deviceType = "Android";
    public String deviceToken = AppConfig.DEVICE_TOKEN;
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;

}
