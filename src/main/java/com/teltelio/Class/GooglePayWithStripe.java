/*
 * Payment request whose userId copies User.userId at construction, so one built before User.set
 * holds 0.
 */
package com.teltelio.Class;

import com.teltelio.Utils.AppConfig;

public class GooglePayWithStripe {
    private int userId = User.userId;
    public String token = "";
    public long amount = 0;
    public double localAmount = 0.0;
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
