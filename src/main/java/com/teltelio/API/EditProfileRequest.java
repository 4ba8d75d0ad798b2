/*
 * Profile update body holding new UserInfo, Address and AdditionalInfo objects, so none of the
 * three is null when sent.
 */
package com.teltelio.API;

import com.teltelio.Class.AdditionalInfo;
import com.teltelio.Class.Address;
import com.teltelio.Class.UserInfo;

public class EditProfileRequest {
    public UserInfo userInfo = new UserInfo();
    public Address address = new Address();
    public AdditionalInfo additionalInfo = new AdditionalInfo();
}
