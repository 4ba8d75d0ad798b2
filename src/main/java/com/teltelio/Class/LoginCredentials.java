/*
 * Email and password pair for login, both starting empty.
 */
package com.teltelio.Class;

public class LoginCredentials {
    public String email = "";
    public String password = "";
}
