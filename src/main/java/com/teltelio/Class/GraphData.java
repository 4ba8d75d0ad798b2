/*
 * One chart point: a day label with amount and kWh floats starting at zero.
 */
package com.teltelio.Class;

public class GraphData {
    public String day = "";
    public float amount = 0f;
    public float kWh = 0f;
}
