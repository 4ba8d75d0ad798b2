/*
 * Robolectric tests of ChargingActivityActivity, the signed-in user's list of charging sessions
 * with a bar chart of the chosen period. open builds the screen and waits for the list to turn
 * visible. period, bars, graph and tap drive or read the views as a user would, and tap also
 * builds the details screen from the intent the row sends. The default time zone is set to the
 * app's local zone before each test and restored afterwards. LIST_LIMIT sets how many sessions
 * each page load brings, which the paging test lowers to 2.
 */
package com.teltelio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.Gson;
import com.teltelio.Class.ChargingActivity;
import com.teltelio.Utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
    private ChargingActivityActivity activity;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Uses the app's zone so that day boundaries agree between the app and the test's own
        // Calendar, for example the date-range label checked at the end.
        TimeZone.setDefault(TimeZone.getTimeZone(AppConfig.LOCAL_TIME_ZONE));
        // Large enough that the first test's week arrives in a single page.
        AppConfig.LIST_LIMIT = 50;
        Support.signIn(Support.backend());
    }

    @After
    public void end() {
        // Passing null makes the JVM recompute its default zone from the system, so later tests
        // are not left on the app's zone.
        TimeZone.setDefault(null);
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(ChargingActivityActivity.class, new Intent()).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // setup() can return before the sessions arrive, so the helper waits until the list is
        // shown.
        Support.waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    /** Picks an entry of the period menu, as a tap on it does. */
    private void period(int position) {
        activity.findViewById(R.id.buttonPeriod).performClick();
        // The period menu opens as its own window; the last window added is the one this click
        // opened, and its ListView sits two levels down inside it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        menu.performItemClick(null, position, 0);
    }

    private int bars() {
        return ((ViewGroup) activity.findViewById(R.id.barChart)).getChildCount();
    }

    /** The sum of the values the bars show. */
    private double graph() {
        ViewGroup chart = activity.findViewById(R.id.barChart);
        double total = 0;
        for (int i = 0; i < chart.getChildCount(); i++) {
            // Each bar's first child is its value label; commas become dots so a label such as
            // "12,5" parses as 12.5 whatever the locale's decimal separator.
            total += Double.parseDouble(((TextView) ((ViewGroup) chart.getChildAt(i)).getChildAt(0)).getText().toString().replace(',', '.'));
        }
        return total;
    }

    /** Taps a row and returns the session it hands to the details screen. */
    private ChargingActivity tap(int position) throws Exception {
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the wait lasts until a view holder is bound
        // at that position.
        Support.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargingActivityInfoActivity.class.getName(), next.getComponent().getClassName());
        // Building the details screen from the intent checks that it accepts the extra the row
        // passes.
        Robolectric.buildActivity(ChargingActivityInfoActivity.class, next).setup();
        // The session travels as JSON in the chargingActivity extra; decoding it gives the test
        // the fields to check.
        return new Gson().fromJson(next.getStringExtra("chargingActivity"), ChargingActivity.class);
    }

    @Test
    public void showsTheLastWeekWithItsGraphOpensASessionAndTakesItsFeedback() throws Exception {
        open();
        // Two sessions in the last week and seven bars, one per day; the bars add up to the two
        // prices, 7910 + 2062.25.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(7, bars());
        assertEquals(7910 + 2062.25, graph(), 0.01);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("CR-SJ-001", Ui.text(row, R.id.textViewStationId));
        // 45 minutes show as 00:45:00, and the session holds the same duration as 2700 seconds (45
        // × 60).
        assertEquals("00:45:00", Ui.text(row, R.id.textViewDuration));
        assertEquals("₡7,910.00", Ui.text(row, R.id.textViewPrice));
        // The kWh button switches the bars from money to energy; for this week they total 48.
        activity.findViewById(R.id.buttonKwh).performClick();
        Support.waitFor(() -> Math.abs(graph() - 48) < 0.01);
        ChargingActivity session = tap(0);
        assertEquals(2700.0, session.duration, 0);

        session.feedbackCount = 4;
        // The UPDATE_FEEDBACK broadcast carries the changed session, and the list replaces its
        // copy, so tapping row 0 again yields feedbackCount 4.
        activity.sendBroadcast(new Intent(ChargingActivityActivity.class.getName()).putExtra("action", AppConfig.UPDATE_FEEDBACK).putExtra("chargingActivity", new Gson().toJson(session)));
        Support.waitFor(() -> true);
        assertEquals(4, tap(0).feedbackCount);
        // A broadcast with no action extra closes the screen.
        activity.sendBroadcast(new Intent(ChargingActivityActivity.class.getName()));
        Support.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void periodsFilterAndPagesLoadAsTheListScrolls() throws Exception {
        AppConfig.LIST_LIMIT = 2;
        open();
        // Entry 1 is "last 30 days"; that range draws 5 bars, and its first page holds 2 sessions.
        period(1);
        Button button = activity.findViewById(R.id.buttonPeriod);
        assertEquals(activity.getString(R.string.last_30_days), button.getText().toString());
        Support.waitFor(() -> bars() == 5 && list.getAdapter().getItemCount() == 2);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the next-page load stops at the no_internet_connection snackbar;
        // the network is restored right after.
        shadowOf(manager).setActiveNetworkInfo(null);
        list.scrollBy(0, 10000);
        assertEquals(activity.getString(R.string.no_internet_connection), Support.snackbar(activity));
        shadowOf(manager).setActiveNetworkInfo(online);
        list.scrollBy(0, -5);
        // Scrolling back retries the load; until the page arrives, a row of view type 1 follows
        // the two loaded sessions, and then row 3 is an ordinary type 0 row.
        assertEquals(1, list.getAdapter().getItemViewType(2));
        Support.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getAdapter().getItemViewType(3) == 0);
        list.scrollBy(0, 10000);
        Support.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The third page brings the total to 6, and row 3's session costs 3000.
        assertEquals(3000, tap(3).cost, 1);

        // Entry 2 opens a MaterialDatePicker; its confirm button is pressed with the range it
        // offers preselected.
        period(2);
        Support.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker) {
                ((MaterialDatePicker<?>) fragment).getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            }
        }
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -30);
        SimpleDateFormat label = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        // The label shows that the preselected range runs from 30 days ago to today, in "MMM dd,
        // yyyy" format.
        assertEquals(label.format(from.getTime()) + " - " + label.format(Calendar.getInstance().getTime()), button.getText().toString());
        Support.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
