package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * All reviews of a station. The first commit names it only as the action of the broadcast
 * by which AddRatingReviewActivity sends a saved review.
 */
public class RatingsReviewsActivity extends AppCompatActivity {
}
