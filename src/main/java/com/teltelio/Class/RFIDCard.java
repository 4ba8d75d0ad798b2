/*
 * RFID card record: hex id, card type, status text and orgId.
 */
package com.teltelio.Class;

public class RFIDCard {
    public String rfidHex = "";
    public String cardType = "";
    public String status = "";
    public int orgId = 0;
}
