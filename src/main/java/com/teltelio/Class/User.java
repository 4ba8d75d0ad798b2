/*
 * Holds the signed-in user's profile, account and token as static fields shared by the whole
 * process. set fills them from a UserResponse user, session reports whether the essential fields
 * are present, clear resets them, and fullName and profileImage build display text from the name
 * fields. Any code may read or overwrite these fields directly, so the values seen depend on the
 * order of set and clear calls.
 */
package com.teltelio.Class;

import android.content.Context;

import com.freshchat.consumer.sdk.Freshchat;
import com.teltelio.API.UserResponse;

public class User {
    static public int userId = 0;
    static public int accountId = 0;
    static public String firstName = "";
    static public String lastName = "";
    static public String email = "";
    /**
     * "es" is the fallback language here, in set when the profile has none, and in clear.
     */
    static public String language = "es";
    static public Double accountBalance = 0.0;
    static public Boolean blackList = false;
    static public String token = "";

    static public Address address = new Address();
    static public AdditionalInfo additionalInfo = new AdditionalInfo();

    /**
     * Builds a new Address and swaps it in only after the account fields are read, while
     * additionalInfo is updated in place. The address, account and profile objects are read
     * without null checks, so a missing one throws a NullPointerException. lastName and
     * addressLine2 are never set here: lastName keeps its earlier value and addressLine2 stays
     * empty.
     */
    static public void set(UserResponse.User apiObj, Boolean saveToken){
        Address address = new Address();
        address.addressId = apiObj.getAddress().getAddressId();
        address.addressLine1 = (apiObj.getAddress().getAddressLine1() == null) ? "" : apiObj.getAddress().getAddressLine1();
        address.district = (apiObj.getAddress().getDistrict() == null) ? "" : apiObj.getAddress().getDistrict();
        address.city = (apiObj.getAddress().getCity() == null) ? "" : apiObj.getAddress().getCity();
        address.state = (apiObj.getAddress().getState() == null) ? "" : apiObj.getAddress().getState();
        address.country = (apiObj.getAddress().getCountry() == null) ? "" : apiObj.getAddress().getCountry();
        address.zipCode = (apiObj.getAddress().getZipCode() == null) ? "" : apiObj.getAddress().getZipCode();
        address.countryCode = (apiObj.getAddress().getCountryCode() == null) ? "" : apiObj.getAddress().getCountryCode();
        address.mobile = (apiObj.getAddress().getPhone() == null) ? "" : apiObj.getAddress().getPhone();

        userId = apiObj.getUserId();
        accountId = apiObj.getAccount().getId();
        firstName = (apiObj.getFirstName() == null) ? "" : apiObj.getFirstName();
        email = (apiObj.getEmail() == null) ? "" : apiObj.getEmail();
        language = (apiObj.getProfile().getLanguage() == null) ? "es" : apiObj.getProfile().getLanguage();
        // Copied without a null fallback, unlike most fields here.
        accountBalance = apiObj.getAccount().getAccountBalance();
        blackList = (apiObj.getAccount().getBlackList() == null) ? false : apiObj.getAccount().getBlackList();
        // When saveToken is false the earlier token is kept. A null saveToken throws on unboxing.
        if (saveToken)
            token = apiObj.getToken();
        User.address = address;

        // If the response has no additional info, the values from an earlier set stay in place,
        // and noOfRFID is never updated.
        if (apiObj.getAdditionalInfo() != null) {
            additionalInfo.cardType = (apiObj.getAdditionalInfo().getCardType() == null) ? "" : apiObj.getAdditionalInfo().getCardType();
            additionalInfo.cardNumber = (apiObj.getAdditionalInfo().getCardNumber() == null) ? "" : apiObj.getAdditionalInfo().getCardNumber();
            additionalInfo.invoiceEmail = (apiObj.getAdditionalInfo().getInvoiceEmail() == null) ? "" : apiObj.getAdditionalInfo().getInvoiceEmail();
            additionalInfo.niseNumber = (apiObj.getAdditionalInfo().getNiseNumber() == null) ? "" : apiObj.getAdditionalInfo().getNiseNumber();
            additionalInfo.distributionCompany = (apiObj.getAdditionalInfo().getDistributionCompany() == null) ? "" : apiObj.getAdditionalInfo().getDistributionCompany();
            additionalInfo.requiredDigitalInvoice = (apiObj.getAdditionalInfo().getRequiredDigitalInvoice() == null) ? false : apiObj.getAdditionalInfo().getRequiredDigitalInvoice();
            additionalInfo.maritalStatus = (apiObj.getAdditionalInfo().getMaritalStatus() == null) ? "" : apiObj.getAdditionalInfo().getMaritalStatus();
            additionalInfo.profession = (apiObj.getAdditionalInfo().getProfession() == null) ? "" : apiObj.getAdditionalInfo().getProfession();
            additionalInfo.taxExemption = (apiObj.getAdditionalInfo().getTaxExemption() == null) ? false : apiObj.getAdditionalInfo().getTaxExemption();
            additionalInfo.taxId = (apiObj.getAdditionalInfo().getTaxId() == null) ? "" : apiObj.getAdditionalInfo().getTaxId();
            additionalInfo.exonerationPercentage = (apiObj.getAdditionalInfo().getExonerationPercentage() == null) ? 0.0 : apiObj.getAdditionalInfo().getExonerationPercentage();
            additionalInfo.exonerationStartDate = (apiObj.getAdditionalInfo().getExonerationStartDate() == null) ? "" : apiObj.getAdditionalInfo().getExonerationStartDate();
            additionalInfo.exonerationEndDate = (apiObj.getAdditionalInfo().getExonerationEndDate() == null) ? "" : apiObj.getAdditionalInfo().getExonerationEndDate();
        }
    }

    /**
     * firstName "Ana" with lastName "Ruiz" gives "Ana Ruiz", and with an empty lastName gives
     * "Ana".
     */
    static public String fullName(){
        String str = "";
        if (lastName.length() > 0)
            str = firstName + " " + lastName;
        else
            str = firstName;
        return str;
    }

    /**
     * Fresh Address and AdditionalInfo objects replace the old ones, so references held elsewhere
     * keep the old data. Any exception from resetting the Freshchat user is ignored.
     */
    static public void clear(Context context){
        userId = 0;
        accountId = 0;
        firstName = "";
        lastName = "";
        email = "";
        language = "es";
        accountBalance = 0.0;
        blackList = false;
        token = "";
        User.address = new Address();
        additionalInfo = new AdditionalInfo();

        try {
            Freshchat.resetUser(context);
        }catch (Exception e){
        }
    }

    /**
     * True only when token, email and mobile are non-empty and userId is non-zero. For example,
     * userId 5 with an empty mobile gives false. A null token, email or mobile throws inside the
     * try block and is caught as false.
     */
    static public boolean session(){
        boolean flag = false;
        try {
            if (User.token.length() == 0 || User.userId == 0 || User.email.length() == 0 || User.address.mobile.length() == 0){
                flag = false;
            }
            else {
                flag = true;
            }
        }catch (Exception e){
            flag = false;
        }
        return flag;
    }

    /**
     * firstName "ana" with lastName "ruiz" gives "AR", an empty first name with "ruiz" gives "R",
     * and two empty names give an empty string. imgText is never null, so the upper-casing always
     * runs.
     */
    static public String profileImage(){
        String imgText = "";

        if (firstName.length() > 0)
            imgText = firstName.substring(0, 1);
        if (lastName.length() > 0)
            imgText = imgText + lastName.substring(0, 1);
        if (imgText != null)
            imgText = imgText.toUpperCase();
        return imgText;
    }
}
