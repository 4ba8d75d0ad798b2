/*
 * Auto-reload POST body; accountId and userId copy User's values at construction, so create it
 * after those are set.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class AutoReloadRequest {
    public int id = 0;
    public Double amount = 0.0d;
    public Double recurringAmount = 0.0d;
    public String cardNo = "";
    public Boolean flag = true;
    public String paymentId = "";
    public int accountId = User.accountId;
    public int userId = User.userId;
}
