/*
 * Assembles payment request bodies as XML text by joining fixed markup, values read from
 * PaymentConfig.WorldPay and AppConfig, and each method's arguments. The first four builders
 * repeat the same Credentials and Application blocks, and three of them repeat the same Terminal
 * codes, so a change to one copy does not reach the others. Address fields pass through escapeXml
 * before they are inserted, while the other arguments are inserted as given. Only paymentService
 * produces a full document with an XML declaration and DOCTYPE. Nothing is stored between calls.
 */
package com.teltelio.Utils;

import com.teltelio.Class.Address;
import com.teltelio.Class.User;
import com.teltelio.PaymentConfig;

/**
 * Holds only static members, the private escapeXml helper and the WorldPay nested class, and keeps
 * no fields of its own.
 */
public class XmlBuilder {

    // Escapes user-entered text before it is placed inside an XML element.
    private static String escapeXml(Object value) {
        // String.valueOf turns a null value into the text "null" instead of throwing. The
        // ampersand is replaced first so that the entities added by later replacements are not
        // escaped again. For example, A&B <1> becomes A&amp;B &lt;1&gt;.
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Each builder returns a new String and this code stores nothing, so the builders can be
     * called in any order. Apart from the arguments, the only inputs that can vary are the
     * PaymentConfig.WorldPay getters, the AppConfig values and User.userId, all read again on each
     * call.
     */
    public static class WorldPay {

        /**
         * Needs a non-null address, because its addressLine1 and zipCode fields are read directly
         * and a null reference throws NullPointerException before any XML is returned.
         */
        public static String transactionSetup(Double amount, String transactionSetupMethod, Address address) {
            // The inner TransactionSetup element has the same name as the root, sits inside it and
            // is closed first. ReturnURL is AppConfig.API_URL with auth/callBack?id= and the
            // static User.userId appended directly, so API_URL must end with a slash for the path
            // to join. For example, an API_URL ending in /api/ and an id of 42 give
            // /api/auth/callBack?id=42. The id is whatever that static field holds at the moment
            // of the call. Some pieces lack a trailing newline, which changes only the whitespace
            // between elements, not their content.
            String xml =
                    "<TransactionSetup xmlns=\"https://transaction.elementexpress.com\">\n" +
                            "<Credentials>\n" +
                            "<AccountID>" + PaymentConfig.WorldPay.ACCOUNT_ID() + "</AccountID>\n" +
                            "<AccountToken>" + PaymentConfig.WorldPay.ACCOUNT_TOKEN() + "</AccountToken>\n" +
                            "<AcceptorID>" + PaymentConfig.WorldPay.ACCEPTOR_ID() + "</AcceptorID>\n" +
                            "</Credentials>\n" +
                            "<Application>\n" +
                            "<ApplicationID>" + PaymentConfig.WorldPay.APPLICATION_ID() + "</ApplicationID>\n" +
                            "<ApplicationName>" + PaymentConfig.WorldPay.APPLICATION_NAME() + "</ApplicationName>\n" +
                            "<ApplicationVersion>" + PaymentConfig.WorldPay.APPLICATION_VERSION() + "</ApplicationVersion>\n" +
                            "</Application>\n" +
                            "<Terminal>\n" +
                            "<TerminalID>" + PaymentConfig.WorldPay.TERMINAL_ID() + "</TerminalID>\n" +
                            "<CardholderPresentCode>7</CardholderPresentCode>\n" +
                            "<CardInputCode>4</CardInputCode>\n" +
                            "<CardPresentCode>3</CardPresentCode>\n" +
                            "<CVVPresenceCode>1</CVVPresenceCode>\n" +
                            "<MotoECICode>7</MotoECICode>\n" +
                            "<TerminalCapabilityCode>5</TerminalCapabilityCode>\n" +
                            "<TerminalEnvironmentCode>6</TerminalEnvironmentCode>\n" +
                            "<TerminalType>2</TerminalType>\n" +
                            "</Terminal>\n" +
                            "<Transaction>\n" +
                            "<TicketNumber>736584</TicketNumber>\n" +
                            "<ReferenceNumber>2345098723450987</ReferenceNumber>\n" +
                            "<TransactionAmount>" + Utils.currencyFormatForPayment(amount) + "</TransactionAmount> \n" +
                            "<MarketCode>3</MarketCode>" +
                            "<DuplicateCheckDisableFlag>1</DuplicateCheckDisableFlag>" +
                            "</Transaction>\n" +
                            "<Address>\n" +
                            "<BillingAddress1>" + escapeXml(address.addressLine1) + "</BillingAddress1>\n" +
                            "<BillingZipcode>" + escapeXml(address.zipCode) + "</BillingZipcode>\n" +
                            "</Address>\n" +
                            "<TransactionSetup>\n" +
                            "<TransactionSetupMethod>" + transactionSetupMethod+ "</TransactionSetupMethod>\n" +
                            "<Embedded>1</Embedded>\n" +
                            "<AutoReturn>1</AutoReturn>\n" +
                            "<ReturnURL>" + AppConfig.API_URL + "auth/callBack?id=" + User.userId + "</ReturnURL>\n" +
                            "</TransactionSetup>\n" +
                            "</TransactionSetup>";

            // The caller receives bare XML with no XML declaration, unlike the output of
            // paymentService.
            return xml;
        }
        /**
         * Sends the same credentials and application values as the other builders but declares the
         * services.elementexpress.com namespace rather than the transaction one, and has no
         * Terminal block. The transactionId goes in as given, so a null one becomes the text null
         * through string concatenation.
         */
        public static String paymentAccountCreateWithTransID(String transactionId, Address address) {
            // PaymentAccountType and PaymentAccountReferenceNumber are fixed literals that do not
            // depend on the arguments. The space before the closing root tag is whitespace outside
            // any element and does not change the parsed document.
            String xml =
                    "<PaymentAccountCreateWithTransID xmlns=\"https://services.elementexpress.com\">\n" +
                            "<Credentials>\n" +
                            "<AccountID>" + PaymentConfig.WorldPay.ACCOUNT_ID() + "</AccountID>\n" +
                            "<AccountToken>" + PaymentConfig.WorldPay.ACCOUNT_TOKEN() + "</AccountToken>\n" +
                            "<AcceptorID>" + PaymentConfig.WorldPay.ACCEPTOR_ID() + "</AcceptorID>\n" +
                            "</Credentials>\n" +
                            "<Application>\n" +
                            "<ApplicationID>" + PaymentConfig.WorldPay.APPLICATION_ID() + "</ApplicationID>\n" +
                            "<ApplicationName>" + PaymentConfig.WorldPay.APPLICATION_NAME() + "</ApplicationName>\n" +
                            "<ApplicationVersion>" + PaymentConfig.WorldPay.APPLICATION_VERSION() + "</ApplicationVersion>\n" +
                            "</Application>\n" +
                            "<Transaction>\n" +
                            "<TransactionID>" + transactionId + "</TransactionID>\n" +
                            "</Transaction>\n" +
                            "<Address>\n" +
                            "<BillingAddress1>" + escapeXml(address.addressLine1) + "</BillingAddress1>\n" +
                            "<BillingZipcode>" + escapeXml(address.zipCode) + "</BillingZipcode>\n" +
                            "</Address>\n" +
                            "<PaymentAccount>\n" +
                            "<PaymentAccountType>0</PaymentAccountType>\n" +
                            "<PaymentAccountReferenceNumber>343454645645657</PaymentAccountReferenceNumber>\n" +
                            "</PaymentAccount>\n" +
                            " </PaymentAccountCreateWithTransID>";

            return xml;
        }

        /**
         * Takes no address, so unlike transactionSetup and creditCardReversal it cannot fail on a
         * null one. paymentAccountId goes under ExtendedParameters and networkTransactionId goes
         * inside Transaction, both as given.
         */
        public static String creditCardSale(String paymentAccountId, String networkTransactionId, Double amount) {
            // TicketNumber 875354 and ReferenceNumber 5545098723756487 are the same values that
            // creditCardReversal sends, so change both methods or neither. The Terminal codes
            // repeat those in transactionSetup.
            String xml =
                    "<CreditCardSale xmlns=\"https://transaction.elementexpress.com\">\n" +
                            "<Credentials>\n" +
                            "<AccountID>" + PaymentConfig.WorldPay.ACCOUNT_ID() + "</AccountID>\n" +
                            "<AccountToken>" + PaymentConfig.WorldPay.ACCOUNT_TOKEN() + "</AccountToken>\n" +
                            "<AcceptorID>" + PaymentConfig.WorldPay.ACCEPTOR_ID() + "</AcceptorID>\n" +
                            "</Credentials>\n" +
                            "<Application>\n" +
                            "<ApplicationID>" + PaymentConfig.WorldPay.APPLICATION_ID() + "</ApplicationID>\n" +
                            "<ApplicationName>" + PaymentConfig.WorldPay.APPLICATION_NAME() + "</ApplicationName>\n" +
                            "<ApplicationVersion>" + PaymentConfig.WorldPay.APPLICATION_VERSION() + "</ApplicationVersion>\n" +
                            "</Application>\n" +
                            "<Terminal>\n" +
                            "<TerminalID>" + PaymentConfig.WorldPay.TERMINAL_ID() + "</TerminalID>\n" +
                            "<CardholderPresentCode>7</CardholderPresentCode>\n" +
                            "<CardInputCode>4</CardInputCode>\n" +
                            "<CardPresentCode>3</CardPresentCode>\n" +
                            "<CVVPresenceCode>1</CVVPresenceCode>\n" +
                            "<MotoECICode>7</MotoECICode>" +
                            "<TerminalCapabilityCode>5</TerminalCapabilityCode>\n" +
                            "<TerminalEnvironmentCode>6</TerminalEnvironmentCode>\n" +
                            "<TerminalType>2</TerminalType>\n" +
                            "</Terminal>\n" +
                            "<ExtendedParameters>\n" +
                            "<PaymentAccount>\n" +
                            "<PaymentAccountID>" + paymentAccountId + "</PaymentAccountID>\n" +
                            "</PaymentAccount>\n" +
                            "</ExtendedParameters>\n" +
                            "<Transaction>\n" +
                            "<TicketNumber>875354</TicketNumber>\n" +
                            "<ReferenceNumber>5545098723756487</ReferenceNumber>\n" +
                            "<TransactionAmount>" + Utils.currencyFormatForPayment(amount) + "</TransactionAmount>\n" +
                            "<MarketCode>3</MarketCode>\n" +
                            "<DuplicateCheckDisableFlag>1</DuplicateCheckDisableFlag>" +
                            "<PaymentType>2</PaymentType>\n" +
                            "<SubmissionType>1</SubmissionType>\n" +
                            "<NetworkTransactionID>" + networkTransactionId +"</NetworkTransactionID>\n" +
                            "</Transaction>\n" +
                            "</CreditCardSale>";

            return xml;
        }

        /**
         * Carries the address, the PaymentAccountID under ExtendedParameters, and a second
         * PaymentAccount block after Transaction. Both blocks share an element name, so keep each
         * one in its current position. The address must be non-null. The ticket and reference
         * numbers are those that creditCardSale sends, so they name the sale being reversed.
         */
        public static String creditCardReversal(String paymentAccountId, Double amount, Address address) {
            // The Transaction block matches the one in creditCardSale, except that ReversalType 0
            // takes the place of DuplicateCheckDisableFlag, PaymentType, SubmissionType and
            // NetworkTransactionID. The amount is formatted by the same
            // Utils.currencyFormatForPayment call, so both requests carry identical text for the
            // same amount. The leading spaces before CardholderPresentCode and Address are
            // whitespace only.
            String xml =
                    "<CreditCardReversal xmlns=\"https://transaction.elementexpress.com\">\n" +
                            "<Credentials>\n" +
                            "<AccountID>" + PaymentConfig.WorldPay.ACCOUNT_ID() + "</AccountID>\n" +
                            "<AccountToken>" + PaymentConfig.WorldPay.ACCOUNT_TOKEN() + "</AccountToken>\n" +
                            "<AcceptorID>" + PaymentConfig.WorldPay.ACCEPTOR_ID() + "</AcceptorID>\n" +
                            "</Credentials>\n" +
                            "<Application>\n" +
                            "<ApplicationID>" + PaymentConfig.WorldPay.APPLICATION_ID() + "</ApplicationID>\n" +
                            "<ApplicationName>" + PaymentConfig.WorldPay.APPLICATION_NAME() + "</ApplicationName>\n" +
                            "<ApplicationVersion>" + PaymentConfig.WorldPay.APPLICATION_VERSION() + "</ApplicationVersion>\n" +
                            "</Application>\n" +
                            "<Terminal>\n" +
                            "<TerminalID>" + PaymentConfig.WorldPay.TERMINAL_ID() + "</TerminalID>\n" +
                            " <CardholderPresentCode>7</CardholderPresentCode>\n" +
                            "<CardInputCode>4</CardInputCode>\n" +
                            "<CardPresentCode>3</CardPresentCode>\n" +
                            "<CVVPresenceCode>1</CVVPresenceCode>\n" +
                            "<MotoECICode>7</MotoECICode>\n" +
                            "<TerminalCapabilityCode>5</TerminalCapabilityCode>\n" +
                            "<TerminalEnvironmentCode>6</TerminalEnvironmentCode>\n" +
                            "<TerminalType>2</TerminalType>\n" +
                            "</Terminal>\n" +
                            " <Address>\n" +
                            "<BillingAddress1>" + escapeXml(address.addressLine1) + "</BillingAddress1>\n" +
                            "<BillingZipcode>" + escapeXml(address.zipCode) + "</BillingZipcode>\n" +
                            "</Address>\n" +
                            "<ExtendedParameters>\n" +
                            "<PaymentAccount>\n" +
                            "<PaymentAccountID>" + paymentAccountId + "</PaymentAccountID>\n" +
                            "</PaymentAccount>\n" +
                            "</ExtendedParameters>\n" +
                            "<Transaction>\n" +
                            "<TicketNumber>875354</TicketNumber>\n" +
                            "<ReferenceNumber>5545098723756487</ReferenceNumber>\n" +
                            "<TransactionAmount>" + Utils.currencyFormatForPayment(amount) + "</TransactionAmount>\n" +
                            "<MarketCode>3</MarketCode>\n" +
                            "<ReversalType>0</ReversalType>\n" +
                            "</Transaction>\n" +
                            "<PaymentAccount>\n" +
                            "<PaymentAccountType>0</PaymentAccountType>\n" +
                            "<PaymentAccountReferenceNumber>23435456767678</PaymentAccountReferenceNumber>\n" +
                            "</PaymentAccount>\n" +
                            "</CreditCardReversal>";

            return xml;
        }

        /**
         * Builds a complete document: an XML declaration, a DOCTYPE and a paymentService root
         * whose attribute values sit in double quotes. The declaration must stay the very first
         * characters of the string, because XML allows nothing before it.
         */
        public static String paymentService(String signature, String protocolVersion, String signedMessage, Double amount) {
            // signature, protocolVersion and signedMessage become element text exactly as passed.
            // The amount is formatted by Utils.currencyFormatForPayment and placed in the value
            // attribute beside the fixed currencyCode USD and exponent 2, so that formatting must
            // yield text that can sit inside a double-quoted attribute.
            String xml =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<!DOCTYPE paymentService PUBLIC \"-//WorldPay/DTD WorldPay PaymentService v1//EN\" \"http://dtd.worldpay.com/paymentService_v1.dtd\">\n" +
                            "<paymentService xmlns=\"https://services.elementexpress.com\" version=\"1.4\" merchantCode=\"YOUR_MERCHANT_CODE\">\n" +
                            "<submit>\n" +
                            "<order orderCode=\"" + AppConfig.timestamp() + "\" shopperLanguageCode=\"en\">\n" +
                            "<description>GOOGLE_PAY_TEST_ORDER</description>\n" +
                            "<amount value=\"" + Utils.currencyFormatForPayment(amount) + "\" currencyCode=\"USD\" exponent=\"2\"/>\n" +
                            "<orderContent>\n" +
                            "<![CDATA[]]>\n" +
                            "</orderContent>\n" +
                            "<paymentDetails>\n" +
                            "<PAYWITHGOOGLE-SSL>\n" +
                            "<protocolVersion>" + protocolVersion + "</protocolVersion>\n" +
                            "<signature>" + signature + "</signature>\n" +
                            "<signedMessage>" + signedMessage + "</signedMessage>\n" +
                            "</PAYWITHGOOGLE-SSL>\n" +
                            "</paymentDetails>\n" +
                            "<shopper>\n" +
                            "<shopperEmailAddress>shopper@mail.example</shopperEmailAddress>\n" +
                            "</shopper>\n" +
                            "</order>\n" +
                            "</submit>\n" +
                            "</paymentService>";

            // The description, the shopper email and the empty CDATA body are fixed text and do
            // not vary with the arguments; the order code is the current time, one per order.
            return xml;
        }
    }
}
