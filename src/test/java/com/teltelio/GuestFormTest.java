/*
 * Robolectric tests of GuestFormActivity, the form a guest fills in to charge at a station port:
 * phone, email, card number and expiry. Setup points AppConfig.WS_URL at the charge-point gateway
 * and starts LoginActivity once so that the device token exists. open passes the station and port
 * as JSON extras; type, pick and fill set the fields, and submit returns the snackbar text. One
 * test follows an approved pre-authorisation through to a running session; the other walks the
 * form's checks in order and then the server's refusals.
 */
package com.teltelio;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.teltelio.Class.Guest;
import com.teltelio.Class.Station;
import com.teltelio.Class.StationShort;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.ChargePointGateway;
import standin.Charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestFormTest {
    private Backend backend;
    private ChargePointGateway gateway;
    private GuestFormActivity activity;

    @Before
    public void start() throws Exception {
        backend = Support.backend();
        gateway = ChargePointGateway.get();
        // The first test reads running sessions from this gateway, so the app has to connect to
        // this gateway's address.
        AppConfig.WS_URL = gateway.url();
        // The program's start fetches the device token.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Asserting the token here makes a missing token fail in setup rather than deep inside a
        // test.
        assertTrue(AppConfig.DEVICE_TOKEN.length() > 0);
    }

    private void open(int portId) {
        StationShort station = new StationShort();
        station.stationId = 1;
        // The gateway keys running sessions by this referNo and the port id, as
        // gateway.running("CR-SJ-001", 1) shows.
        station.referNo = "CR-SJ-001";
        Station.Port port = new Station.Port();
        port.id = portId;
        Intent intent = new Intent().putExtra("stationShort", new Gson().toJson(station)).putExtra("port", new Gson().toJson(port));
        activity = Robolectric.buildActivity(GuestFormActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void pick(int id, int position) {
        // Tapping the month or year field opens a list dialog; the item at position is chosen from
        // the latest dialog.
        activity.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
    }

    /** Taps Continue and gives the snackbar's text once it shows. */
    private String submit() throws InterruptedException {
        activity.findViewById(R.id.buttonContinue).performClick();
        return Support.snackbar(activity);
    }

    private void fill() {
        type(R.id.editTextPhone, "88881111");
        type(R.id.editTextEmail, "guest@mail.example");
        type(R.id.editTextCardNumber, "4111111111111111");
        // Position 4 shows as "05", as the first test checks.
        pick(R.id.textViewMonth, 4);
        pick(R.id.textViewYear, 2);
    }

    @Test
    public void preAuthorisesTheCardThenStartsCharging() throws Exception {
        open(1);
        fill();
        assertEquals("05", Ui.text(activity, R.id.textViewMonth));
        // Set before the tap so that the pre-authorisation this Continue triggers is approved.
        Charging.approvePreAuthorization = true;
        activity.findViewById(R.id.buttonContinue).performClick();
        // Waits for both the session running on port 1 and the form closing.
        Support.waitFor(() -> gateway.running("CR-SJ-001", 1) != null && activity.isFinishing());
        // The guest's phone number becomes the session's idTag and is also kept in Guest.mobile.
        assertEquals("88881111", gateway.running("CR-SJ-001", 1).get("idTag").getAsString());
        assertEquals("88881111", Guest.mobile);
        // The start's refresh finds the guest's session by this device's token.
        Support.waitFor(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (AppConfig.CHARGING.equals(intent.getStringExtra("status"))) return true;
            }
            return false;
        });
    }

    @Test
    public void checksTheFormThenTheServersAnswer() throws Exception {
        open(1);
        // Each submit reports only the first failing check; the fields are fixed one at a time in
        // the order the form checks them.
        assertEquals(activity.getString(R.string.enter_mobile), submit());
        type(R.id.editTextPhone, "1234");
        assertEquals(activity.getString(R.string.invalid_mobile), submit());
        type(R.id.editTextPhone, "88881111");
        assertEquals(activity.getString(R.string.enter_email_id), submit());
        type(R.id.editTextEmail, "guest@");
        assertEquals(activity.getString(R.string.enter_valid_email_id), submit());
        type(R.id.editTextEmail, "guest@mail.example");
        assertEquals(activity.getString(R.string.enter_credit_card_number), submit());
        // Eleven digits are refused as a card number, and the 16-digit number below is accepted.
        type(R.id.editTextCardNumber, "41111111111");
        assertEquals(activity.getString(R.string.invalid_credit_card_number), submit());
        type(R.id.editTextCardNumber, "4111111111111111");
        assertEquals(activity.getString(R.string.select_month), submit());
        pick(R.id.textViewMonth, 0);
        assertEquals(activity.getString(R.string.select_year), submit());
        pick(R.id.textViewYear, 0);

        // Once the form is valid, the server's answers show in an alert rather than a snackbar;
        // the first is a refused pre-authorisation.
        activity.findViewById(R.id.buttonContinue).performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.preauthorization_failed)));
        // Registering a user with the guest's phone makes the next attempt answer that the phone
        // is already registered.
        backend.newUser("ana@mail.example", "secret1").getAsJsonObject("address").addProperty("phone", "88881111");
        activity.findViewById(R.id.buttonContinue).performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.phone_number_already_registered_login_to_proceed)));
        // Port 2 of the same station is answered as already in use.
        open(2);
        fill();
        activity.findViewById(R.id.buttonContinue).performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.station_already_inuse)));
    }
}
