/*
 * Tests stopping a remote charging session: each test signs in, points AppConfig.WS_URL at the
 * ChargePointGateway, opens a StationInfoActivity and then starts a WebSocketStop for a station
 * reference and connector. Outcomes are read from three places: the gateway's running sessions,
 * the alert text, and the PORT_STATUS_UPDATE broadcasts that portStatuses joins in the order they
 * were sent. start must run before any stop call, because the stop uses the WS_URL, the activity
 * and the user id that it sets.
 */
package com.teltelio;

import android.content.Intent;
import android.os.Looper;

import com.teltelio.Class.User;
import com.teltelio.Task.WebSocketStop;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import standin.ChargePointGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteStopTest {
    private ChargePointGateway gateway;
    private StationInfoActivity activity;
    private int userId;

    @Before
    public void start() throws Exception {
        // The signed-in user's id is passed into each WebSocketStop that stop builds.
        userId = Support.signIn(Support.backend()).get("userId").getAsInt();
        gateway = ChargePointGateway.get();
        // WS_URL is static and the failure test overwrites it, so setting it here before each test
        // returns it to the gateway.
        AppConfig.WS_URL = gateway.url();
        activity = Robolectric.buildActivity(StationInfoActivity.class, new Intent()).setup().get();
        AppConfig.CURRENT_CONTEXT = activity;
    }

    private void stop(String referNo, int connectorId) {
        // Builds and starts the stop with the activity as context and the signed-in user's id and
        // mobile number.
        new WebSocketStop(activity, 1, referNo, connectorId, userId, User.address.mobile, false).start();
    }

    /** The statuses sendPortStatus has broadcast, as "referNo/portId/status". */
    private static String portStatuses() {
        StringBuilder statuses = new StringBuilder();
        // Reads every broadcast the application has sent so far, so statuses from earlier steps of
        // the same test stay in the string and assertions compare the whole history.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppConfig.PORT_STATUS_UPDATE.equals(intent.getStringExtra("action"))) {
                // A broadcast without a portId shows as 0 here, because 0 is the default.
                statuses.append(intent.getStringExtra("referNo")).append('/').append(intent.getIntExtra("portId", 0)).append('/').append(intent.getStringExtra("status")).append(' ');
            }
        }
        return statuses.toString().trim();
    }

    @Test
    public void stopsTheRunningSessionAndRefreshesThePort() throws Exception {
        // Precondition: the gateway has a running session on connector 2 before the stop is sent.
        assertNotNull(gateway.running("CR-SJ-001", 2));
        stop("CR-SJ-001", 2);
        // On success the session is gone and the port gets exactly one broadcast, Removed.
        Support.waitFor(() -> gateway.running("CR-SJ-001", 2) == null && portStatuses().equals("CR-SJ-001/2/Removed"));
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
    }

    @Test
    public void eachOtherReplyIsAnAlert() throws Exception {
        // Connector 1 has no running session and gets the already-stopped alert; the unknown
        // reference CR-XX-404 gets the not-connected alert. Neither case broadcasts a port status.
        stop("CR-SJ-001", 1);
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.charging_session_already_stopped)));
        stop("CR-XX-404", 1);
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.station_not_connected_to_server)));
        assertEquals("", portStatuses());
    }

    @Test
    public void aFailureKeepsThePortChargingAndSilenceRefreshesItFromTheActiveTransactions() throws Exception {
        // The extra path makes the connection fail, which gives the connection_failure alert and a
        // Charging broadcast that keeps the port shown as charging.
        AppConfig.WS_URL = gateway.url() + "/unknown";
        stop("CR-SJ-001", 2);
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.connection_failure)));
        assertEquals("CR-SJ-001/2/Charging", portStatuses());
        // Advancing the main looper by the full connection timeout after a failure adds no further
        // status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.WEBSOCKET_CONNECTION_TIMEOUT));
        assertEquals("CR-SJ-001/2/Charging", portStatuses());

        // Port 0 picks a free port. Nothing reads from this socket, so the stop connects but never
        // gets a handshake reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppConfig.WS_URL = "ws://127.0.0.1:" + silent.getLocalPort();
            stop("CR-SJ-001", 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.WEBSOCKET_CONNECTION_TIMEOUT));
            // History so far: the earlier failure's Charging, then Removed and Charging from the
            // silent attempt once the timeout passes.
            Support.waitFor(() -> portStatuses().equals("CR-SJ-001/2/Charging CR-SJ-001/2/Removed CR-SJ-001/2/Charging"));
        }
        Support.waitFor(() -> portStatuses().endsWith("Removed CR-SJ-001/2/Charging CR-SJ-001/2/Charging"));
        // The session still runs, so the silent attempt never reached the gateway.
        assertNotNull(gateway.running("CR-SJ-001", 2));
    }
}
