/*
 * Saved payment card record with all fields public, starting at zero or empty; expiry month and
 * year are held as text.
 */
package com.teltelio.Class;

public class Card {
    public int id = 0;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String cardName = "";
    public String cardType = "";
    public String defaultCard = "";
    public String billingZipcode = "";
    public String billingAddress1 = "";
    public String paymentAccountId = "";
    public String networkTransactionId = "";
    public String transactionId = "";
}
