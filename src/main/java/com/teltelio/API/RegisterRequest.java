/*
 * Registration body used by both preRegister and register; user, address and extra info start as
 * new objects, and a DeviceInfo is built from the Context the constructor receives.
 */
package com.teltelio.API;

import android.content.Context;

import com.teltelio.Class.AdditionalInfo;
import com.teltelio.Class.Address;
import com.teltelio.Class.DeviceInfo;
import com.teltelio.Class.UserInfo;

public class RegisterRequest {
    public UserInfo userInfo = new UserInfo();
    public Address address = new Address();
    public AdditionalInfo additionalInfo = new AdditionalInfo();
    public DeviceInfo deviceInfo;

    public RegisterRequest(Context context) {
        deviceInfo = new DeviceInfo(context);
    }
}
