/*
 * Stored email and password pair, laid out like LoginCredentials.
 */
package com.teltelio.Class;

public class RememberMeCredentials {
    public String email = "";
    public String password = "";
}
