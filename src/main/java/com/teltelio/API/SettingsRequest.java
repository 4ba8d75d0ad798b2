/*
 * Settings body; all three boolean flags default to true and langId to es, so an untouched
 * instance sends those values.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class SettingsRequest {
    public int userId = User.userId;
    public boolean stationAvailability = true;
    public boolean sessionEnds = true;
    public boolean rfidStatus = true;
    public int orgId = AppConfig.ORG_ID;
    public String langId = "es";
}
