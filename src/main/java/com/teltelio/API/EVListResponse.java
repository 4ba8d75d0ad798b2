package com.teltelio.API;

public class EVListResponse { }
