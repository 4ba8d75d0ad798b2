/*
 * RFID order record: count, date-time string and order id.
 */
package com.teltelio.Class;

public class RFIDRequest {
    public int count = 0;
    public String dateTime = "";
    public String orderId = "";
}
