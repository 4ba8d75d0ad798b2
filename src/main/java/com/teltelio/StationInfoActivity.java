package com.teltelio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Station details. Its name is the action of the broadcast by which
 * AddRatingReviewActivity sends a saved review.
 */
public class StationInfoActivity extends AppCompatActivity {
}
