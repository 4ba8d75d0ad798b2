package com.teltelio.API;

public class RFIDRequestHistoryResponse { }
