/*
 * Payment request with amount, type, setup id, save-card flag and its own fresh Address.
 */
package com.teltelio.Class;

public class WorldPayRequest {
    public boolean canSaveCard = false;
    public String type = "";
    public Double amount = 0.0;
    public String transactionSetupID = "";
    public Address address = new Address();
}
