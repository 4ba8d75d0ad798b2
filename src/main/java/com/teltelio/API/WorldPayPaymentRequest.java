/*
 * Carries card, billing, transaction and amount fields for a card payment. The account and
 * organisation ids are copied from User and AppConfig when each instance is constructed, so later
 * changes to those statics do not reach an existing object.
 */
package com.teltelio.API;

import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class WorldPayPaymentRequest {

    public int accountId = User.accountId;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String cardName = "";
    public String cardType = "";
    public Boolean defaultCard = false;
    public String billingAddress1 = "";
    public String billingZipcode = "";
    public String networkTransactionId = "";
    public String transactionId = "";
    public String paymentAccountId = "";
    public Double amount = 0.0;
    public String transactionStatus = "";
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;

}
