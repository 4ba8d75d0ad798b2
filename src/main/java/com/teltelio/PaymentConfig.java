package com.teltelio;

/**
 * Settings of the payment services. Each value is a public static field that a run may point
 * elsewhere, read through the method of the same name. Credentials are placeholders.
 */
public class PaymentConfig {

    // Card-payment gateway, XML over HTTP.
    public static class WorldPay {
        public static String API_URL = "https://payment-gateway.example/";
        public static String ACCOUNT_ID = "0000000";
        public static String ACCOUNT_TOKEN = "placeholder-account-token";
        public static String ACCEPTOR_ID = "000000000";
        public static String APPLICATION_ID = "0000";
        public static String APPLICATION_NAME = "Teltelio";
        public static String APPLICATION_VERSION = "1.0";
        public static String TERMINAL_ID = "0001";
        // The gateway's hosted card page, opened as HOSTED_PAGE_URL + "?TransactionSetupID=" + the setup's id.
        public static String HOSTED_PAGE_URL = "https://payment-gateway.example/hosted/";

        public static String API_URL() {
            return API_URL;
        }

        public static String ACCOUNT_ID() {
            return ACCOUNT_ID;
        }

        public static String ACCOUNT_TOKEN() {
            return ACCOUNT_TOKEN;
        }

        public static String ACCEPTOR_ID() {
            return ACCEPTOR_ID;
        }

        public static String APPLICATION_ID() {
            return APPLICATION_ID;
        }

        public static String APPLICATION_NAME() {
            return APPLICATION_NAME;
        }

        public static String APPLICATION_VERSION() {
            return APPLICATION_VERSION;
        }

        public static String TERMINAL_ID() {
            return TERMINAL_ID;
        }

        public static String HOSTED_PAGE_URL() {
            return HOSTED_PAGE_URL;
        }
    }

    /**
     * Hosted card page, opened as WEB_VIEW_URL + BEARER_TOKEN + "/" + identification + "/?url=...",
     * so WEB_VIEW_URL ends with "/".
     */
    public static class ArkkSoft {
        public static String WEB_VIEW_URL = "https://card-page.example/";
        public static String BEARER_TOKEN = "placeholder-bearer-token";

        public static String WEB_VIEW_URL() {
            return WEB_VIEW_URL;
        }

        public static String BEARER_TOKEN() {
            return BEARER_TOKEN;
        }
    }

    // Wallet payments: merchant name and the gateway that tokenizes the card for the server.
    public static class GooglePay {
        public static String MERCHANT_NAME = "Teltelio";
        public static String GATEWAY = "stripe";
        public static String GATEWAY_VERSION = "2018-10-31";
        public static String GATEWAY_KEY = "placeholder-publishable-key";

        public static String MERCHANT_NAME() {
            return MERCHANT_NAME;
        }

        public static String GATEWAY() {
            return GATEWAY;
        }

        public static String GATEWAY_VERSION() {
            return GATEWAY_VERSION;
        }

        public static String GATEWAY_KEY() {
            return GATEWAY_KEY;
        }
    }
}
