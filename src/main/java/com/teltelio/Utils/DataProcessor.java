/*
 * Wraps one SharedPreferences file for reading and writing strings by key. Gson turns the
 * credential objects into JSON strings stored under fixed keys.
 */
package com.teltelio.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.teltelio.Class.LoginCredentials;
import com.teltelio.Class.RememberMeCredentials;

/**
 * Values kept across launches in the app's private SharedPreferences: plain strings by key and the
 * credential holders as JSON.
 */
public class DataProcessor {
    private static final String REMEMBER_ME_CREDENTIALS = "rememberMeCredentials";
    private static final String LOGIN_CREDENTIALS = "loginCredentials";
    private SharedPreferences preferences;

    public DataProcessor(Context context) {
        // The file is named after the app's package and opened with MODE_PRIVATE, so every
        // DataProcessor instance reads and writes the same entries.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after this call already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    // Never null: nothing saved gives empty email and password.
    public RememberMeCredentials getRememberMeCredentials() {
        return new Gson().fromJson(getString(REMEMBER_ME_CREDENTIALS, "{}"), RememberMeCredentials.class);
    }

    public void setRememberMeCredentials(RememberMeCredentials rememberMeCredentials) {
        setString(REMEMBER_ME_CREDENTIALS, new Gson().toJson(rememberMeCredentials));
    }

    public void setLoginCredentials(LoginCredentials loginCredentials) {
        setString(LOGIN_CREDENTIALS, new Gson().toJson(loginCredentials));
    }
}
