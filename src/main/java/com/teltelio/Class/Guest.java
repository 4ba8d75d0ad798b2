/*
 * Static, process-wide guest contact details and a charging flag; clear returns every field to its
 * initial empty or false value.
 */
package com.teltelio.Class;

public class Guest {
    public static String email = "";
    public static String countryCode = "";
    public static String mobile = "";
    public static String address = "";
    public static String zipCode = "";

    public static boolean charging = false;


    public static void clear(){
        email = "";
        countryCode = "";
        mobile = "";
        address = "";
        zipCode = "";

        charging = false;
    }
}
