/*
 * Holds the app's shared settings: server endpoints, timeouts, locale, date and currency values,
 * prices and limits, status and connector labels, and request codes. It also has small helpers
 * that build timestamp values and turn an HTML currency entity into displayable text. Every field
 * is public, static and not final, so any code can reassign one at runtime and all later readers
 * see the new value. No method keeps state of its own, and none needs to be called in a set order.
 */
package com.teltelio.Utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class AppConfig {
    public static String WS_URL = "wss://ocpp-gateway.example:8080/ocpp/Android";

    public static String API_URL = "https://charging-api.example:8001/api/v2/";


    public static String DEVICE_TOKEN = "";
    /**
     * The two timeouts use different units, seconds here and milliseconds on the next line, so
     * convert before passing either one to an API that expects the other.
     */
    public static int API_CONNECTION_TIMEOUT = 30; //in seconds, 30 seconds
    public static int WEBSOCKET_CONNECTION_TIMEOUT = 60 * 1000; // 1 minute in millis.

    /**
     * Ends in a space, so digits appended to the mask stay separated from the last group.
     */
    public static String CARD_MASK = "XXXX XXXX XXXX ";
    public static double AUTO_RELOAD_MINIMUM_AMOUNT = 2000;
    public static double MINIMUM_BALANCE = 2000;
    public static double LOW_BALANCE = 5;
    public static String LOWBALANCE = "LowBalance";
    /**
     * Read together with SERVER_TIME_ZONE, which is UTC. Timestamps in DATE_FORMAT_UTC can be
     * converted into this zone for display.
     */
    public static String LOCAL_TIME_ZONE = "America/Costa_Rica";
    /**
     * These patterns use Java date-pattern letters: MMM gives a short month name and HH a 24-hour
     * hour.
     */
    public static String OUTPUT_DATE_FORMAT = "dd MMM, yyyy";
    public static String OUTPUT_SHORT_DATE_TIME_FORMAT = "dd MMM, yyyy HH:mm";
    public static String OUTPUT_DATE_TIME_FORMAT = "dd MMM, yyyy HH:mm:ss";
    public static String DATE_FORMAT_LOCAL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses hh with the a marker, so this format shows a 12-hour clock with AM/PM, unlike the
     * 24-hour HH formats above.
     */
    public static String TIME_FORMAT = "hh:mm a";
    /**
     * Same pattern as DATE_FORMAT_LOCAL. Only the time zone applied with it tells the two apart.
     */
    public static String DATE_FORMAT_UTC = "yyyy-MM-dd HH:mm:ss";

    public static String CURRENCY_CODE = "CRC";
    public static String CURRENCY_SYMBOL_CODE = "&#8353;";
    public static String CURRENCY_SYMBOL = "₡";
    public static String ENVIRONMENT = "PRODUCTION";
    public static String COUNTRY_CODE = "CR";
    public static String COUNTRY_NAME = "Costa Rica";
    public static double PAY_AS_YOU_GO_PRE_AUTHORIZATION_AMOUNT = 40;
    public static double PAY_AS_YOU_GO_PROCESSING_FEE = 1;
    public static String SERVER_TIME_ZONE = "UTC";
    public static int LIST_LIMIT = 50;
    public static double RFID_PRICE = 5000;
    public static int RFID_FOB_LIMIT_PER_ORDER = 10;
    public static int ORG_ID = 1;
    public static double FOB_PRICE = 5000;
    public static double RFID_SHIPPING_COST = 3000;

    public static String FAQ_URL = "https://utility-portal.example/electromobility/faq";
    public static String PRIVACY_URL = "https://utility-portal.example/charging-stations/";
    public static String ABOUT_US_URL = "https://utility-portal.example/electromobility/user-guides";
    public static String TERMS_URL = "https://utility-portal.example/terms/charging-contract.pdf";


    /**
     * The request codes in this class are the distinct integers 98 through 106, so a result
     * callback can tell them apart by value. A new code must not reuse one of these.
     */
    public static int MAP_FILTER_REQUEST_CODE = 103;
    public static String ADD_CARD = "Add Card";
    public static String WORLDPAY = "WorldPay";


    /**
     * The event and status names below are plain strings, and String.equals on them is
     * case-sensitive. Values such as DeActivated and BlackListed must match their exact capitals.
     */
    public static String PORT_STATUS_UPDATE = "Port Status Update";
    public static int PORT_STATUS_AUTO_REFRESH_INTERVAL = 5*1000; // in milliseconds, 5 seconds
    public static String PORT_UPDATE = "Port Update";

    public static String ORG_NAME = "Es Eléctrico";
    public static String FINISHING = "Finishing";
    public static String USER_INFO = "User Info";
    public static String CHARGING_IN_PROGRESS = "Charging in Progress";
    public static String CONFIG_UPDATED = "Config Updated";
    public static int RATING_REVIEW_REQUEST_CODE = 104;
    public static String RESERVED = "Reserved";
    public static String INVALID_PHONE_NUMBER = "Invalid PhoneNumber";
    public static String SELECT = "Select";
    public static String NEW_CARD_PAYMENT = "New Card Payment";
    public static String EXISTING_CARD_PAYMENT = "Existing Card Payment";
    public static String PORT_NOT_AVAILABLE = "Port Not Available";

    public static int QR_SCANNER_REQUEST_CODE = 105;

    public static String COMPLETED = "Completed";
    public static String INSUFFICIENT_FUNDS = "InSufficient funds";
    public static String NEGATIVE_BALANCE = "Negative Balance";
    public static String REJECTED_DUE_TO_INVALID_CARD = "Rejected Due to Invalid Card";

    public static String AVAILABLE = "Available";
    public static String OCCUPIED = "Occupied";
    public static String OUT_OF_ORDER = "Out of order";
    public static String UNAVAILABLE = "Unavailable";
    public static String INOPERATIVE = "Inoperative";
    public static String CHARGING = "Charging";
    public static String FAULTED = "Faulted";
    public static String ACTIVATED = "Activated";
    public static String DEACTIVATED = "DeActivated";
    public static String BLOCKED = "Blocked";
    public static String BLACKLISTED = "BlackListed";
    /**
     * Display-style connector names. The underscore-style identifiers from IEC_62196_T2_COMBO on
     * are a separate set, and a name here is not equal to its counterpart there.
     */
    public static String CCS1 = "CCS1";
    public static String SAE_J1772 = "SAE-J1772";
    public static String J1772 = "J1772";
    public static String CHADEMO = "CHAdeMO";
    public static String GBT = "GB/T";
    public static String TESLA = "Tesla";
    public static String GBT_CHADEMO = "GBT/CHAdeMO";
    public static String CCS2_COMBO = "CCS2 Combo";

    public static String IEC_62196_T2_COMBO = "IEC_62196_T2_COMBO";
    public static String IEC_62196_T1_COMBO = "IEC_62196_T1_COMBO";
    public static String IEC_62196_T1 = "IEC_62196_T1";
    public static String IEC_62196_T2 = "IEC_62196_T2";
    public static String IEC_62196_T3C = "IEC_62196_T3C";
    public static String IEC_62196_T3A = "IEC_62196_T3A";
    public static String TESLA_R = "TESLA_R";
    public static String TESLA_S = "TESLA_S";
    public static String DOMESTIC_A = "DOMESTIC_A";
    public static String DOMESTIC_B = "DOMESTIC_B";
    public static String DOMESTIC_C = "DOMESTIC_C";
    public static String DOMESTIC_D = "DOMESTIC_D";
    public static String DOMESTIC_E = "DOMESTIC_E";
    public static String DOMESTIC_F = "DOMESTIC_F";
    public static String DOMESTIC_G = "DOMESTIC_G";
    public static String DOMESTIC_H = "DOMESTIC_H";
    public static String DOMESTIC_I = "DOMESTIC_I";
    public static String DOMESTIC_J = "DOMESTIC_J";
    public static String DOMESTIC_K = "DOMESTIC_K";
    public static String DOMESTIC_L = "DOMESTIC_L";
    public static String TYPE2 = "Type2";
    public static String IEC_60309_2_single_16 = "IEC_60309_2_single_16";
    public static String IEC_60309_2_three_16 = "IEC_60309_2_three_16";
    public static String IEC_60309_2_three_32 = "IEC_60309_2_three_32";
    public static String IEC_60309_2_three_64 = "IEC_60309_2_three_64";
    public static String UNKNOWN = "Unknown";
    public static String LANGUAGE = "language";

    public static String ACCEPTED = "Accepted";
    public static String REJECTED = "Rejected";
    public static String PLANNED = "Planned";
    public static String PREPARING = "Preparing";
    public static String REMOVED = "Removed";

    public static String ACTIVITY_RESULT = "Acivity Result";
    public static String CLOSE_APP = "Close App";

    /**
     * Cluster sizes are ordered integers from 1 to 4, so they can be compared by magnitude.
     */
    public static int CLUSTER_DEFAULT = 1;
    public static int CLUSTER_SMALL = 2;
    public static int CLUSTER_MEDIUM = 3;
    public static int CLUSTER_LARGE = 4;

    public static String LEVEL1 = "LEVEL 1";
    public static String LEVEL2 = "LEVEL 2";
    public static String LEVEL3 = "LEVEL 3";
    public static String LEVEL4 = "LEVEL 4";
    public static String EDIT_REVIEW = "Edit Review";
    public static String REMOVE_REVIEW = "Remove Review";
    public static String ADD_REVIEW = "Add Review";
    public static int PAY_WITH_GOOGLE_REQUEST_CODE = 106;
    public static String ADD_MONEY = "Add Money";

    public static String GOOGLE_PAY = "Google Pay";


    public static String DELETE = "Delete";
    public static String STATION_DISCONNECTED = "StationDisconnected";
    public static String UPDATE_FEEDBACK = "Update Feedback";
    public static String NETWORK_SPEED_UNIT = "Kbps";
    public static int NETWORK_SPEED = 0;
    /**
     * Static fields are initialised in the order they are written. UNKNOWN is declared earlier, so
     * this field starts as "Unknown"; moved above UNKNOWN it would start as null.
     */
    public static String NETWORK_TYPE = UNKNOWN;
    public static int EXPECTED_API_RESPONSE_TIME = 2000; // 2 second.
    public static String LEGACY_KEY = "";
    public static int CAMERA_ACCESS_PERMISSIONS_REQUEST = 99;
    public static int NOTIFICATION_PERMISSIONS_REQUEST = 98;
    public static int GPS_ACCESS_PERMISSIONS_REQUEST = 100;
    public static int LOCATION_PERMISSIONS_REQUEST = 101;
    public static int LOCATION_REQUEST_CODE = 102;
    public static String NOT_ACTIVATED = "Not Activated";
    /**
     * Because the field is static, the Context stored here is shared by every class that reads it
     * and stays referenced until it is replaced.
     */
    public static Context CURRENT_CONTEXT;

    /**
     * Returns the milliseconds since the epoch as a decimal string, which is 13 digits for
     * present-day clocks.
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    // Appends the given number to the current time in millis and parses the result.
    public static long timestamp(int userId) {
        // The id's digits are appended to the time string. For example, "1700000000000" plus 42
        // gives "170000000000042". A long holds 19 digits, so an id of up to six digits fits.
        // Seven or more digits, or a negative id whose minus sign lands mid-string, make
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(
                timestamp() + String.valueOf(userId));
    }

    public static Spanned currencySymbol() {
        // On API level N (24) and above, the entity is parsed in legacy mode. Older devices use
        // the single-argument Html.fromHtml, which has no mode parameter. Either way the result is
        // a Spanned holding the rendered symbol rather than the raw entity text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return HtmlCompat.fromHtml(AppConfig.CURRENCY_SYMBOL_CODE, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(AppConfig.CURRENCY_SYMBOL_CODE);
        }
    }

    /**
     * Works the same way as the no-argument version but parses whatever HTML string it is given,
     * so callers can render another currency's entity.
     */
    public static Spanned currencySymbol(String currencySymbolCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return HtmlCompat.fromHtml(currencySymbolCode, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(currencySymbolCode);
        }
    }


}
