/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.teltelio.API;

public class ChargingActivityInfoResponse { }
