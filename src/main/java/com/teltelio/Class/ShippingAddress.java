/*
 * Shipping address record with Address's fields minus countryCode and mobile, all starting at zero
 * or empty.
 */
package com.teltelio.Class;

public class ShippingAddress {
    public int addressId = 0;
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String district = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String zipCode = "";
}
