/*
 * Carries card and billing fields plus the account id, which is read from User.accountId at
 * construction. It has no amount or organisation fields, and it holds defaultCard as a String.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class WorldPayRequest {

    public int accountId = User.accountId;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String cardName = "";
    public String cardType = "";
    public String defaultCard = "";
    public String billingAddress1 = "";
    public String billingZipcode = "";
    public String networkTransactionId = "";
    public String transactionId = "";
    public String paymentAccountId = "";

}
