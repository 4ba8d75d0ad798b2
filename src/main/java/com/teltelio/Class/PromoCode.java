/*
 * Promo code record: amount, code text and a date-time string.
 */
package com.teltelio.Class;

public class PromoCode {
    public double amount = 0.0;
    public String code = "";
    public String dateTime = "";
}
