package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * All reviews of a station. Its name is the action of the broadcast
 * by which AddRatingReviewActivity sends a saved review.
 */
public class RatingsReviewsActivity extends AppCompatActivity {
}
