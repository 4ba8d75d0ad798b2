/*
 * Address record with zero and empty defaults; User.set fills every field except addressLine2,
 * which stays empty.
 */
package com.teltelio.Class;

public class Address {
    public int addressId = 0;
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String district = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String zipCode = "";
    public String countryCode = "";
    public String mobile = "";
}
