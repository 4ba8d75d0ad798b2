package com.teltelio.Utils;

import com.teltelio.API.RegisterRequest;

/**
 * Hands the sign-up request from one registration screen to the next.
 */
public class DataStorage {
    public static RegisterRequest registerRequest;
}
