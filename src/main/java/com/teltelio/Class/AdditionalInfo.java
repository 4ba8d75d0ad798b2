/*
 * Mutable holder for a user's extra account details; defaults avoid nulls. User.set fills every
 * field except noOfRFID, and taxExemption, being a Boolean wrapper, may still be assigned null.
 */
package com.teltelio.Class;

public class AdditionalInfo {
    public String cardType = "";
    public String cardNumber = "";
    public String invoiceEmail = "";
    public String niseNumber = "";
    public String distributionCompany = "";
    public boolean requiredDigitalInvoice = false;
    public String maritalStatus = "";
    public String profession = "";
    public Boolean taxExemption = false;
    public String taxId = "";
    public double exonerationPercentage = 0;
    public String exonerationStartDate = "";
    public String exonerationEndDate = "";
    public int noOfRFID = 0;
}
