/*
 * Body for activating or deactivating one card, identified by the String cardId, for the current
 * user.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class RFIDStatusChangeRequest {
    public int userId = User.userId;
    public String cardId = "";
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
