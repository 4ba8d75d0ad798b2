package com.teltelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.PaymentGateway;

import static org.robolectric.Shadows.shadowOf;

/** Screen steps the tests share: typing, tapping, picking from a list dialog, reading texts and messages. */
public class Ui {

    /** Sets each (view id, text) pair. */
    public static void type(Activity activity, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            ((EditText) activity.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
        }
    }

    /** The texts of the views, joined by spaces. */
    public static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    /** The texts of the views in (or at) root, joined by spaces. */
    public static String text(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** Taps a view and waits for the call it may make. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits until no progress dialog shows: each call of these screens shows one until its answer lands. */
    public static void idle() throws InterruptedException {
        Support.waitFor(() -> Alert.progressDialog == null || !Alert.progressDialog.isShowing());
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view and waits for a new alert (not the progress dialog), which it gives back. */
    public static Dialog alertAfter(View clicked) throws InterruptedException {
        Dialog before = dialog();
        clicked.performClick();
        Support.waitFor(() -> dialog() != before && dialog() != Alert.progressDialog);
        return dialog();
    }

    public static String message() {
        return message(dialog());
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps OK on the latest dialog. */
    public static void ok() throws InterruptedException {
        dialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Taps the view and picks the entry of the list dialog it opens by its text. */
    public static void pick(Activity activity, int id, String item) throws InterruptedException {
        activity.findViewById(id).performClick();
        pick(item);
    }

    /** Picks an entry of the latest list dialog by its text. */
    public static void pick(String item) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialog();
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Plays the card page's host: finishes the load of the callback URL on the page's WebViewClient. */
    public static void callback(Activity page) throws InterruptedException {
        WebView webView = page.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConfig.API_URL + "auth/callBack");
        idle();
    }

    /**
     * Plays the host of the gateway's hosted card page, once the screen has opened it: the card typed
     * there is paid at the gateway stand-in, and the load of the return URL with the outcome finishes.
     */
    public static void hostedPage(Activity page) throws Exception {
        WebView webView = page.findViewById(R.id.webView);
        Support.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String outcome = PaymentGateway.get().hostedPage(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConfig.API_URL + "auth/callBack?id=" + User.userId + "&" + outcome
                + "&LastFour=4242&CardLogo=Visa&ExpirationMonth=12&ExpirationYear=2030");
    }

    /** Turns the GPS on and makes the point the device's position. */
    public static void position(Activity activity, double latitude, double longitude) {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).simulateLocation(here);
    }

    /** The next screen that the activity started, past the notification permission request. */
    public static Intent started(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Starts the next screen that the activity started, with the Intent it used. */
    public static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = started(activity);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
