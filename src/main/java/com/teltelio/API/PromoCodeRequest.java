/*
 * Promo code body; userId comes from User and the org fields from AppConfig, each read at
 * construction.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class PromoCodeRequest {
    public int userId = User.userId;
    public String code = "";
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
