/*
 * Card and fob order body; both counts start at 0 and the shipping address starts as a new Address
 * instance.
 */
package com.teltelio.API;

import com.teltelio.Class.Address;
import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

public class RFIDRequest {
    public int userId = User.userId;
    public int noOfRFIDCards = 0;
    public int noOfFOBCards = 0;
    public int orgId = AppConfig.ORG_ID;
    public Address address = new Address();
}
