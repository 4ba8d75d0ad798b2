package com.teltelio.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ConfigResponse;
import com.teltelio.Class.User;
import com.teltelio.R;
import com.teltelio.RequestRFIDActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers for connectivity, keyboard, formatting, validation and date conversion. Server
 * times are AppConfig.DATE_FORMAT_UTC text in AppConfig.SERVER_TIME_ZONE; screen times are in
 * AppConfig.LOCAL_TIME_ZONE.
 */
public class Utils {

    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Called on every connectivity change; only a lost connection is shown.
     */
    public static void checkConnectivity(Activity activity) {
        if (!isOnline(activity))
            Alert.snackbarOk(activity.findViewById(android.R.id.content), activity.getString(R.string.no_internet_connection));
    }

    public static void printResponseTime(Response<?> response) {
        printResponseTime(response.raw());
    }

    // Calls slower than AppConfig.EXPECTED_API_RESPONSE_TIME are logged under their own tag.
    public static void printResponseTime(okhttp3.Response response) {
        long time = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        Log.d(time > AppConfig.EXPECTED_API_RESPONSE_TIME ? "SlowResponseTime" : "ResponseTime", time + " ms " + response.request().url());
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Drawable getFilteredDrawable(Context context, int drawable, int color) {
        Drawable result = ContextCompat.getDrawable(context, drawable).mutate();
        result.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN);
        return result;
    }

    /**
     * Picks the card picture by a brand name such as "Visa" or "MasterCard"; unknown brands get
     * card_default.
     */
    public static int cardResource(Context context, String brand) {
        String name = brand == null ? "" : brand.toLowerCase(Locale.ROOT);
        if (name.contains("visa")) return R.drawable.card_visa;
        if (name.contains("master")) return R.drawable.card_master_card;
        if (name.contains("amex") || name.contains("american")) return R.drawable.card_american_express;
        if (name.contains("discover")) return R.drawable.card_discover;
        if (name.contains("union")) return R.drawable.card_union_pay;
        return R.drawable.card_default;
    }

    private static SimpleDateFormat dateFormat(String pattern, Locale locale, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format;
    }

    /**
     * Server date-time text to local AppConfig.OUTPUT_SHORT_DATE_TIME_FORMAT text. Text that does
     * not parse is returned as it is.
     */
    public static String localDate(String dateTime) {
        try {
            Date date = dateFormat(AppConfig.DATE_FORMAT_UTC, Locale.ENGLISH, AppConfig.SERVER_TIME_ZONE).parse(dateTime);
            return dateFormat(AppConfig.OUTPUT_SHORT_DATE_TIME_FORMAT, Locale.getDefault(), AppConfig.LOCAL_TIME_ZONE).format(date);
        } catch (Exception e) {
            return dateTime;
        }
    }

    /**
     * Local date text read with the given pattern (text after it is ignored), moved to 00:00:00
     * (or 23:59:59 for an end bound) of its day, as server-zone AppConfig.DATE_FORMAT_UTC text.
     * Text that does not parse is returned as it is.
     */
    public static String localDateToUTCDateTime(String localDateTime, String pattern, boolean endOfDay) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(AppConfig.LOCAL_TIME_ZONE));
            calendar.setTime(dateFormat(pattern, Locale.ENGLISH, AppConfig.LOCAL_TIME_ZONE).parse(localDateTime));
            calendar.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
            calendar.set(Calendar.MINUTE, endOfDay ? 59 : 0);
            calendar.set(Calendar.SECOND, endOfDay ? 59 : 0);
            return dateFormat(AppConfig.DATE_FORMAT_UTC, Locale.ENGLISH, AppConfig.SERVER_TIME_ZONE).format(calendar.getTime());
        } catch (Exception e) {
            return localDateTime;
        }
    }

    /**
     * True when both dates parse and the end is not before the start.
     */
    public static boolean startAndEndDateValidation(String pattern, String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            return !format.parse(endDate).before(format.parse(startDate));
        } catch (Exception e) {
            return false;
        }
    }

    // Seconds as HH:mm:ss.
    public static String hHMMSS(Double seconds) {
        long time = Math.round(seconds);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
    }

    /**
     * The symbol may be an HTML entity, as AppConfig.CURRENCY_SYMBOL_CODE is. Without a symbol the
     * code is shown, and without either the app currency symbol.
     */
    public static String currencySymbol(String currencyCode, String currencySymbol) {
        if (currencySymbol != null && currencySymbol.length() > 0)
            return AppConfig.currencySymbol(currencySymbol).toString();
        return currencyCode != null && currencyCode.length() > 0 ? currencyCode + " " : AppConfig.currencySymbol().toString();
    }

    // For example 5000 gives "5,000.00".
    public static String currencyFormat(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    // Gateway amount text, for example 12.5 gives "12.50".
    public static String currencyFormatForPayment(Double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // Rounds a decimal text to a whole number, for example "1234.99999" gives "1235".
    public static String numberFormat(String number) {
        return new BigDecimal(number).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    public static String leftRightTrim(String text) {
        return text.trim();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 8 to 10 digits, without the country code.
    public static boolean isValidPhone(String phone) {
        return phone.matches("[0-9]{8,10}");
    }

    // Letters and digits only.
    public static boolean isValidOtherCardNumber(String number) {
        return number.matches("[A-Za-z0-9]+");
    }

    public static boolean isStartWith(String text, String prefix, String otherPrefix) {
        return text.startsWith(prefix) || (otherPrefix != null && text.startsWith(otherPrefix));
    }

    /**
     * Maps a connector label of R.array.connector_types to its server code. A label with no
     * matching string is returned as it is.
     */
    public static String connectorTypeCode(Context context, String label) {
        int[] labels = {R.string.IEC_62196_T1, R.string.IEC_62196_T1_COMBO, R.string.IEC_62196_T2, R.string.IEC_62196_T2_COMBO};
        String[] codes = {AppConfig.IEC_62196_T1, AppConfig.IEC_62196_T1_COMBO, AppConfig.IEC_62196_T2, AppConfig.IEC_62196_T2_COMBO};
        for (int i = 0; i < labels.length; i++) {
            if (context.getString(labels[i]).equals(label))
                return codes[i];
        }
        return label;
    }

    /**
     * Shows a gateway status text such as "Declined" or "Expired Card" in the app language, and
     * closes the screen after OK when finish is true. Unknown texts show payment_failed.
     */
    public static void worldPayAlert(Context context, String message, boolean finish) {
        String[] texts = {"PartialApproved", "Decline", "Declined", "ExpiredCard", "DuplicateApproved", "Duplicate", "PickUpCard", "ReferralCallIssuer",
                "BalanceNotAvailable", "NotDefined", "InvalidData", "InvalidAccount", "InvalidRequest", "AuthorizationFailed", "OutOfBalance",
                "CommunicationError", "HostError", "DCCRequested", "NonFinancialCard", "InvalidCardDetails", "ReversalFailed"};
        int[] ids = {R.string.partial_approved, R.string.declined, R.string.declined, R.string.expired_card, R.string.duplicate_approved, R.string.duplicate, R.string.pick_up_card, R.string.referral_call_issuer,
                R.string.balance_not_available, R.string.not_defined, R.string.invalid_data, R.string.invalid_account, R.string.invalid_request, R.string.authorization_failed, R.string.out_of_balance,
                R.string.communication_error, R.string.host_error, R.string.dcc_requested, R.string.non_financial_card, R.string.invalid_card_details, R.string.reversal_failed};
        String text = String.valueOf(message).replaceAll("[^A-Za-z]", "");
        int id = R.string.payment_failed;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].equalsIgnoreCase(text))
                id = ids[i];
        }
        if (finish)
            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(id));
        else
            Alert.alertOkButton(context, null, context.getString(id));
    }

    /**
     * Loads the server settings into AppConfig and tells RequestRFIDActivity.
     */
    public static void getConfig(final Context context, final boolean flag) {
        ApiClient.getAuthClient().create(ApiInterface.class).getConfig(User.userId, AppConfig.ORG_ID, TimeZone.getDefault().getID(), "Android", AppConfig.timestamp()).enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.isSuccessful() && response.body().getStatus() == 200) {
                    printResponseTime(response);
                    // Missing values keep what AppConfig already holds.
                    ConfigResponse.Data data = response.body().getData();
                    if (data.getPayAsYouGoProcessingFee() != null) AppConfig.PAY_AS_YOU_GO_PROCESSING_FEE = data.getPayAsYouGoProcessingFee();
                    if (data.getPayAsYouGoPreAuthorizationAmount() != null) AppConfig.PAY_AS_YOU_GO_PRE_AUTHORIZATION_AMOUNT = data.getPayAsYouGoPreAuthorizationAmount();
                    if (data.getRfidPrice() != null) AppConfig.RFID_PRICE = data.getRfidPrice();
                    if (data.getFobPrice() != null) AppConfig.FOB_PRICE = data.getFobPrice();
                    if (data.getRfidShippingCost() != null) AppConfig.RFID_SHIPPING_COST = data.getRfidShippingCost();
                    if (data.getRfidLimitPerOrder() != null) AppConfig.RFID_FOB_LIMIT_PER_ORDER = data.getRfidLimitPerOrder();
                    context.sendBroadcast(new Intent(RequestRFIDActivity.class.getName()).putExtra("action", AppConfig.CONFIG_UPDATED));
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
            }
        });
    }

    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts the launcher activity in a new task, closing every open screen, so each screen is
     * created again with the stored language.
     */
    public static void doRestart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
    }
}
