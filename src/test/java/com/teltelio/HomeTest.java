/*
 * Robolectric tests of MainActivity, the home screen, each starting with a user signed in and the
 * home screen built. Each test taps a home button and follows the screen it starts with Ui.next:
 * card management, a typed search, a QR-scan search and the near-me list for a picked position.
 */
package com.teltelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home;

    @Before
    public void signIn() throws Exception {
        Support.signIn(Support.backend());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The one row the search for the query finds, by name.
    private static String found(SearchResultActivity screen) throws InterruptedException {
        // Waits for exactly one result row, then reads its station name.
        Support.waitFor(() -> SearchTest.stations(screen).getChildCount() == 1);
        return Ui.text(screen, R.id.textViewStationName);
    }

    @Test
    public void manageCardsOpensFromHome() throws Exception {
        Ui.tap(home, R.id.buttonManageCard);
        assertEquals(ManageCardActivity.class.getName(), Ui.started(home).getComponent().getClassName());
    }

    @Test
    public void aTypedStationIdOrNameIsSearched() throws Exception {
        Ui.tap(home, R.id.imageButtonSearchStationByID);
        assertEquals(home.getString(R.string.enter_station_id_or_name), Support.snackbar(home));
        // Surrounded by spaces and in lower case, the query still finds "Terminal Alajuela", so it
        // is trimmed and matched without regard to case.
        Ui.type(home, R.id.editTextStationId, " alajuela ");
        Ui.tap(home, R.id.imageButtonSearchStationByID);
        assertEquals("Terminal Alajuela", found(Ui.next(home, SearchResultActivity.class)));
    }

    @Test
    public void aScannedStationIdIsSearched() throws Exception {
        Ui.tap(home, R.id.imageButtonQRScanner);
        // The scanner is started for a result, with the scan prompt passed as an extra.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(home.getString(R.string.scan_qr_code), scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        // A cancelled scan shows invalid_QR_code; an OK result carrying "SJ-002" then searches
        // that id.
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        assertEquals(home.getString(R.string.invalid_QR_code), Support.snackbar(home));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "SJ-002"));
        assertEquals("Parque Sabana", found(Ui.next(home, SearchResultActivity.class)));
    }

    @Test
    public void stationsNearThePickedPlaceComeNearestFirst() throws Exception {
        Ui.tap(home, R.id.imageButtonNearMe);
        NearMeActivity nearMe = Ui.next(home, NearMeActivity.class);
        SearchLocationActivity place = Ui.next(nearMe, SearchLocationActivity.class);
        // Location permission is granted before the position is set and the current-location
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ui.position(place, 9.935, -84.105);
        Ui.tap(place, R.id.buttonCurrentLocation);
        // Three stations are listed; the first row is the nearest, Parque Sabana at 0.33 mi.
        Support.waitFor(() -> ((RecyclerView) nearMe.findViewById(R.id.recyclerViewNearestStation)).getChildCount() == 3);
        assertEquals("SJ-002 Parque Sabana Sabana Norte, San José 0.33 mi", Ui.text(nearMe, R.id.textViewStationId,
                R.id.textViewStationName, R.id.textViewStationAddress, R.id.textViewDistance));
    }
}
