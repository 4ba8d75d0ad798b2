/*
 * Tests the RFID request history list, its offline, failure and expired-session states, and the
 * details screen of a tapped charging session. Each test signs in through Support first. The tests
 * then steer later server replies by editing the returned user JsonObject (balance, token) or by
 * rerouting a Backend path so that it throws. Connectivity is removed and restored through the
 * ConnectivityManager shadow, with the original network info saved so it can be put back.
 */
package com.teltelio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RFIDRequest;
import com.teltelio.Class.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import standin.Backend;
import standin.Rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestsAndSessionTest {
    private Backend backend;
    private JsonObject user;

    @Before
    public void signIn() throws Exception {
        backend = Support.backend();
        user = Support.signIn(backend);
    }

    /**
     * Reads the error title that the list screen shows in place of its rows.
     */
    private static String title(RFIDRequestListActivity screen) {
        return Ui.text(screen, R.id.textViewErrorTitle);
    }

    @Test
    public void rfidRequestsListTheOrdersPlacedWithTheirCountAndLocalTime() throws Exception {
        ActivityController<RFIDRequestListActivity> controller = Robolectric.buildActivity(RFIDRequestListActivity.class).setup();
        RFIDRequestListActivity screen = controller.get();
        // Before any order exists, the screen shows record_not_found with the history description
        // and hides Try again.
        Support.waitFor(() -> title(screen).equals(screen.getString(R.string.record_not_found)));
        assertEquals(screen.getString(R.string.item_not_found_in_rfid_history_info), Ui.text(screen, R.id.textViewErrorDescription));
        assertFalse(screen.findViewById(R.id.buttonTryAgain).isShown());

        // A balance of 20000 lets the order of 2 RFID cards and 1 FOB card go through. The order
        // is placed through ApiClient directly, not through the screen.
        user.getAsJsonObject("account").addProperty("accountBalance", 20000.0);
        RFIDRequest request = new RFIDRequest();
        request.noOfRFIDCards = 2;
        request.noOfFOBCards = 1;
        assertEquals(200, ApiClient.getAuthClient().create(ApiInterface.class).requestRFIDFOBCard(request).execute().body().getStatus());
        // The first entry of the backend's orders list supplies the expected order id and server
        // time.
        JsonObject order = Rfid.list(user, "orders").get(0).getAsJsonObject();
        // The row appears only after this pause and resume, so the list reloads on resume.
        controller.pause().resume();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Support.waitFor(() -> list.isShown() && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(order.get("orderId").getAsString(), Ui.text(row, R.id.textViewOrderId));
        // The count shows 3, which is 2 RFID cards plus 1 FOB card.
        assertEquals("3", Ui.text(row, R.id.textViewCount));
        // The server's UTC time, shown in Costa Rica's time (UTC-6).
        String local = LocalDateTime.parse(order.get("dateTime").getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("America/Costa_Rica")).format(DateTimeFormatter.ofPattern("HH:mm"));
        // Only the trailing time is checked. For example, a server time of 18:30:00 UTC must end
        // the row text as " 12:30".
        assertTrue(Ui.text(row, R.id.textViewDate).endsWith(" " + local));
    }

    @Test
    public void rfidRequestsShowOfflineAndFailureWithTryAgainAndCloseOnAnExpiredSession() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the screen shows no_internet_connection as soon as setup ends.
        // The saved info is restored next so that Try again can reach the backend.
        shadowOf(manager).setActiveNetworkInfo(null);
        RFIDRequestListActivity screen = Robolectric.buildActivity(RFIDRequestListActivity.class).setup().get();
        assertEquals(screen.getString(R.string.no_internet_connection), title(screen));
        shadowOf(manager).setActiveNetworkInfo(online);

        // Making the history route throw turns the next load into a server failure, which keeps
        // Try again visible.
        backend.route("GET", "gridkeyHistoryList", r -> {
            throw new IllegalStateException();
        });
        screen.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> title(screen).equals(screen.getString(R.string.server_failed)));
        assertTrue(screen.findViewById(R.id.buttonTryAgain).isShown());

        // Without a token, the next load ends in the session_expired alert and User.session()
        // turns false. Confirming the alert finishes the screen.
        user.remove("token");
        screen.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> Support.alert().equals(screen.getString(R.string.session_expired)));
        assertFalse(User.session());
        Ui.ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTappedSessionShowsItsDetailsFormattedAsItsListRow() throws Exception {
        ChargingActivityActivity history = Robolectric.buildActivity(ChargingActivityActivity.class, new Intent()).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Waits until position 0 has a bound view holder, because the row is clicked directly.
        Support.waitFor(() -> list.isShown() && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // The info screen is built from the intent that the row click started, so it shows exactly
        // what the list passed on.
        ChargingActivityInfoActivity screen = Robolectric.buildActivity(ChargingActivityInfoActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // Ui.text is given several ids and its result is compared with the texts joined by single
        // spaces.
        assertEquals("CR-SJ-001 Plaza Central CCS2 Combo", Ui.text(screen, R.id.textViewStationId, R.id.textViewStationName, R.id.textViewPort));
        assertEquals(Ui.text(row, R.id.textViewDate), Ui.text(screen, R.id.textViewStartTime));
        // The amounts add up: cost 6,750.00 plus VAT 910.00 plus transaction fee 250.00 is the
        // total 7,910.00.
        assertEquals("00:45:00 37.50 kWh ₡6,750.00 ₡910.00 ₡250.00 ₡7,910.00", Ui.text(screen, R.id.textViewDuration,
                R.id.textViewEnergy, R.id.textViewCost, R.id.textViewVAT, R.id.textViewTransactionFee, R.id.textViewTotal));
        // The end time must be a two-digit day, a month word with a comma, a four-digit year and
        // HH:mm.
        assertTrue(Ui.text(screen, R.id.textViewEndTime).matches("\\d\\d \\S+, \\d{4} \\d\\d:\\d\\d"));
        screen.findViewById(R.id.imageButtonBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
