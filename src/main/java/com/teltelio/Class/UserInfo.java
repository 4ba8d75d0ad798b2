/*
 * User details record with every value held as text. orgId is the string form of AppConfig.ORG_ID,
 * gender starts as "Male" and language as "es".
 */
package com.teltelio.Class;

import com.teltelio.Utils.AppConfig;

public class UserInfo {
    public String userId = "";
    public String firstName = "";
    public String lastName = "";

    public String username = "";
    public String email = "";
    public String password = "";
    public String gender = "Male";

    public String role = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
    public String language = "es";
}
