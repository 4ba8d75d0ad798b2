/*
 * Drives the location search, search result and QR scanner screens under Robolectric, each test
 * starting from a reset Backend and a signed-in user. Two nested shadows replace Geocoder and the
 * location SettingsClient for the tests that list them in @Config, so place lookups and the
 * settings check give fixed answers. The search screen's chosen position is read back from the
 * last broadcast the application sent, through sentPosition. Answers that arrive on other threads
 * are awaited with Support.waitFor, which idles the main looper between polls.
 */
package com.teltelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.teltelio.Custom.ClearableAutoCompleteTextView;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set anew before each test by signIn; the retry test overrides one of its routes so that
     * searches fail.
     */
    private Backend backend;

    /** Test-only geocoder: two places, found by any part of their name. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Each entry is "name;latitude;longitude". An entry matches when its name contains the
         * query as a case-sensitive substring, and matching entries are added only until
         * maxResults are found. For example, "Cost" matches both entries and "Alaj" matches only
         * the first.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (String place : new String[]{"Alajuela, Costa Rica;10.016;-84.214", "San José, Costa Rica;9.928;-84.091"}) {
                String[] parts = place.split(";");
                if (parts[0].contains(name) && found.size() < maxResults) {
                    Address address = new Address(null);
                    address.setAddressLine(0, parts[0]);
                    address.setLatitude(Double.parseDouble(parts[1]));
                    address.setLongitude(Double.parseDouble(parts[2]));
                    found.add(address);
                }
            }
            return found;
        }
    }

    /** Test-only location settings check: the settings can't be changed from the app. */
    @Implements(SettingsClient.class)
    public static class NoLocationSettings {
        /**
         * Every check fails with SETTINGS_CHANGE_UNAVAILABLE, so the screen gets no resolvable
         * error; the second test expects it to show its own dialog offering the location settings
         * instead.
         */
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }

    /**
     * Support.backend clears any leftover snackbar and resets the Backend, then signIn creates a
     * user with a token and fills the app's User, so each screen opens signed in.
     */
    @Before
    public void signIn() throws Exception {
        backend = Support.backend();
        Support.signIn(backend);
    }

    /**
     * Checks that the last broadcast is the search screen's answer: its action is NearMeActivity's
     * class name, it is limited to this package, its action extra is ACTIVITY_RESULT and its
     * status is true. It throws if nothing has been broadcast yet.
     */
    static Intent sentPosition() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(NearMeActivity.class.getName(), last.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last.getPackage());
        assertEquals(AppConfig.ACTIVITY_RESULT, last.getStringExtra("action"));
        assertTrue(last.getBooleanExtra("status", false));
        return last;
    }

    @Test
    @Config(shadows = Places.class)
    public void aTypedPlaceIsSuggestedAndItsPositionSentToTheMap() throws Exception {
        SearchLocationActivity screen = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ClearableAutoCompleteTextView box = screen.findViewById(R.id.searchBox);
        box.setText("Cost");
        // Suggestions come back asynchronously, and "Cost" matches both Places entries, so the
        // test waits until the adapter holds two.
        Support.waitFor(() -> box.getAdapter().getCount() == 2);
        // An ACTION_UP one pixel inside the right edge lands on the box's clear icon, which the
        // next assert expects to empty the text.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
        assertEquals("", box.getText().toString());
        box.setText("Alaj");
        Support.waitFor(() -> box.getAdapter().getCount() == 1);
        // A standalone ListView over the box's adapter serves as the parent from which the click
        // listener reads item 0, without opening the dropdown.
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // The screen does not finish inside the click. The finish comes from a later callback,
        // which the following waitFor lets run.
        assertFalse(screen.isFinishing());
        Support.waitFor(screen::isFinishing);
        Intent position = sentPosition();
        // These are Alajuela's coordinates from the Places table. A delta of 0 works because they
        // pass through parseDouble and the extras unchanged.
        assertEquals(10.016, position.getDoubleExtra("latitude", 0), 0);
        assertEquals(-84.214, position.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    @Config(shadows = NoLocationSettings.class)
    public void theCurrentPositionIsSentOrTurningOnLocationIsOffered() throws Exception {
        SearchLocationActivity screen = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // The first activity started for a result is the permission request, whose code is kept so
        // the next lines can answer it. The assert after it requires that there is exactly one.
        int asked = shadowOf(screen).getNextStartedActivityForResult().requestCode;
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Robolectric shows no permission dialog, so the test grants the permission in the shadow
        // and then delivers the result the system would send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(asked, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the failing settings check land on the main looper, after which the screen shows
        // its GPS dialog.
        shadowOf(getMainLooper()).idle();
        assertEquals(screen.getString(R.string.gps_not_enabled_do_you_want_to_go_settings), Ui.message());
        Ui.ok();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Ui.position enables GPS and simulates a fix. The current-location button then sends that
        // position and finishes within the click, unlike the search path, which needs a wait.
        Ui.position(screen, 9.9, -84.1);
        screen.findViewById(R.id.buttonCurrentLocation).performClick();
        assertEquals(9.9, sentPosition().getDoubleExtra("latitude", 0), 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * Shared by the grouping and retry tests to count the rows that the result screen has laid
     * out.
     */
    static RecyclerView stations(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void stationsFoundByTextAreGroupedWithTheirPorts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "san josé");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // For this query, two rows are expected. The first row's name and port count are read
        // together with the ports label, and the second row is checked by its station id.
        Support.waitFor(() -> stations(screen).getChildCount() == 2);
        View first = stations(screen).getChildAt(0);
        assertEquals("Plaza Central 2 " + screen.getString(R.string.ports), Ui.text(first, R.id.textViewStationName, R.id.textViewPorts));
        assertEquals("SJ-002", Ui.text(stations(screen).getChildAt(1), R.id.textViewStationId));

        // The same Intent is reused with a query that matches nothing, so the error panel shows
        // the not-found text without a retry button, since nothing failed.
        intent.putExtra("query", "Limón");
        SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        Support.waitFor(() -> none.findViewById(R.id.constraintLayoutError).isShown());
        assertEquals(none.getString(R.string.item_not_found_in_search_list_info), Ui.text(none, R.id.textViewErrorDescription));
        assertEquals(View.GONE, none.findViewById(R.id.buttonTryAgain).getVisibility());
    }

    @Test
    public void aFailedSearchCanBeTriedAgain() throws Exception {
        // Every searchStation call throws inside the backend, which the screen is expected to show
        // as a server failure with a retry button.
        backend.route("GET", "searchStation", r -> {
            throw new IllegalStateException();
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "Alajuela");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        Support.waitFor(() -> screen.findViewById(R.id.buttonTryAgain).isShown());
        assertEquals(screen.getString(R.string.server_failed), Ui.text(screen, R.id.textViewErrorTitle));
        // Support.backend resets the Backend before the retry, and the retried search for Alajuela
        // is then expected to give one station.
        Support.signIn(Support.backend());
        screen.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> stations(screen).getChildCount() == 1);
    }

    @Test
    public void theScannerStartsInTheAppLanguage() {
        // The scanner is expected to run in Spanish, so its library status text must come from the
        // Spanish resources.
        Activity screen = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        assertEquals("es", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(screen.getString(com.google.zxing.client.android.R.string.zxing_msg_default_status),
                Ui.text(screen, com.google.zxing.client.android.R.id.zxing_status_view));
    }
}
