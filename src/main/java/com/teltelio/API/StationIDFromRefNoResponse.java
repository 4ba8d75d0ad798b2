/*
 * An empty class, so any JSON parsed into it keeps no values.
 */
package com.teltelio.API;

public class StationIDFromRefNoResponse { }
