/*
 * Vehicle record with empty defaults; year is kept as text.
 */
package com.teltelio.Class;

public class EV {
    public int evId = 0;
    public String year = "";
    public String make = "";
    public String model = "";
    public String connectorType = "";
    public String vehicleType = "";
}
