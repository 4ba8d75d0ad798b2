/*
 * Tests the reservation list and submitting a station rating and review. setUp signs in first and
 * keeps the user JsonObject; the first test edits its email before a reload to get an empty
 * reservation list. The review helper builds an AddRatingReviewActivity for station 1, fills the
 * form and submits it. Results are checked through the snackbar, the toast, the last broadcasts
 * sent, and the alert shown for a duplicate review.
 */
package com.teltelio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltelio.Class.Station;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReservationReviewTest {
    private Backend backend;
    private JsonObject user;

    @Before
    public void signIn() throws Exception {
        backend = Support.backend();
        user = Support.signIn(backend);
    }

    @Test
    public void listsTheReservationsOrSaysThereAreNone() throws Exception {
        ReservationListActivity activity = Robolectric.buildActivity(ReservationListActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The signed-in user starts with one reservation, at CR-HE-002.
        Support.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("CR-HE-002", Ui.text(row, R.id.textViewStationId));
        assertEquals("Heredia Mall", Ui.text(row, R.id.textViewStationName));
        assertEquals("CHAdeMO", Ui.text(row, R.id.textViewPort));
        assertTrue(Ui.text(row, R.id.textViewEndTime).matches("\\d\\d \\S+, \\d{4} \\d\\d:\\d\\d"));

        // After the email changes, the reload triggered by the DELETE broadcast finds no
        // reservations.
        user.addProperty("email", "other@mail.example");
        // The screen listens for an action named after its own class, with the kind of change in
        // the "action" extra.
        activity.sendBroadcast(new Intent(ReservationListActivity.class.getName()).putExtra("action", AppConfig.DELETE));
        Support.waitFor(() -> activity.findViewById(R.id.constraintLayoutError).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.record_not_found), Ui.text(activity, R.id.textViewErrorTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonTryAgain).getVisibility());
    }

    /**
     * Sets the rating and review text on a fresh screen for station 1, then presses submit, so
     * each call is a separate attempt.
     */
    private AddRatingReviewActivity review(int rating, String text) {
        AddRatingReviewActivity activity = Robolectric.buildActivity(AddRatingReviewActivity.class, new Intent().putExtra("stationId", 1)).setup().get();
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(rating);
        ((EditText) activity.findViewById(R.id.editTextReview)).setText(text);
        activity.findViewById(R.id.buttonSubmit).performClick();
        return activity;
    }

    @Test
    public void savesOneReviewPerStationAndTellsTheStationScreens() throws Exception {
        Activity noRating = review(0, "");
        // A rating of 0 is refused with the please_give_rating snackbar.
        assertEquals(noRating.getString(R.string.please_give_rating), Support.snackbar(noRating));

        // The text is padded with spaces, and the saved comment must come back trimmed.
        Activity activity = review(4, "  Fast and clean  ");
        Support.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.thanks_for_sharing_your_experience), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last two broadcasts go first to StationInfoActivity and then to
        // RatingsReviewsActivity. The second one carries the saved review as JSON with the
        // ADD_REVIEW action.
        assertEquals(StationInfoActivity.class.getName(), sent.get(sent.size() - 2).getAction());
        assertEquals(RatingsReviewsActivity.class.getName(), sent.get(sent.size() - 1).getAction());
        Station.RatingAndReviews saved = new Gson().fromJson(sent.get(sent.size() - 1).getStringExtra("ratingAndReviews"), Station.RatingAndReviews.class);
        assertEquals(AppConfig.ADD_REVIEW, sent.get(sent.size() - 1).getStringExtra("action"));
        assertEquals(4, saved.rating);
        assertEquals("Fast and clean", saved.comment);
        assertEquals(user.get("userId").getAsInt(), saved.userId);

        // A second review for the same station gets the review_already_exist alert. The screen
        // stays open until the alert is confirmed and then finishes.
        Activity again = review(5, "");
        Support.waitFor(() -> Support.alert().equals(again.getString(R.string.review_already_exist)));
        assertFalse(again.isFinishing());
        Ui.ok();
        Support.waitFor(again::isFinishing);
    }
}
