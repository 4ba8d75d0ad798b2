/*
 * Vehicle body shared by add and edit; vehicleId stays 0 unless set, and accountId copies
 * User.accountId at construction.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class EVRequest {
    public int accountId = User.accountId;
    public int vehicleId = 0;
    public String year = "";
    public String make = "";
    public String model = "";
    public String connectorType = "";
    public String vehicleType = "";
}
