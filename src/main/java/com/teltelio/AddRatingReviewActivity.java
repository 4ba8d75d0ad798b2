/*
 * Lets a signed-in user give a station a star rating and an optional written review, posts it to
 * the server, and tells other screens about the new entry. onCreate reads the station id from the
 * launching intent and links the rating bar to the rating field. It also wires the submit button
 * to addReview, which runs only once a nonzero star count is chosen. When the response status is
 * 200, the saved review is rebuilt from the response, turned into JSON with Gson and broadcast to
 * the station info and ratings screens before this screen closes. A broadcast whose action is this
 * class's name also closes it, and onResume closes it when User.session() is false.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ReviewRequest;
import com.teltelio.API.ReviewResponse;
import com.teltelio.Class.Station;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRatingReviewActivity extends AppCompatActivity {

    /**
     * Authenticated Retrofit service, built in onCreate and used by addReview for the review call.
     */
    private ApiInterface apiService;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private RatingBar ratingBar;
    private EditText editTextReview;
    private Button buttonSubmit;

    /**
     * Station being reviewed, read from the "stationId" extra and sent as ReviewRequest.stationId.
     */
    private int stationId;
    /**
     * Whole-star rating taken from the bar; 0 means nothing has been chosen yet and blocks
     * submission.
     */
    private int rating=0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before attachment, so resources resolve
        // against the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rating_review);

        try{
            // getExtras() returns null when the activity is launched without extras, so the
            // chained call throws and the catch closes the screen through onBackPressed.
            stationId = this.getIntent().getExtras().getInt("stationId");
        } catch (Exception e) {
            onBackPressed();
        }

        //init
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        ratingBar = findViewById(R.id.ratingBar);
        editTextReview = findViewById(R.id.editTextReview);
        buttonSubmit = findViewById(R.id.buttonSubmit);


        //settings
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // The custom action bar's top margin is set to the status bar height, so its content
        // starts below the status bar.
        layoutParams.topMargin = Utils.getStatusBarHeight(AddRatingReviewActivity.this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);
        editTextReview.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The raw input type is the plain text class without the multi-line flag, so the keyboard
        // offers the Done action set just above.
        editTextReview.setRawInputType(InputType.TYPE_CLASS_TEXT);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The bar's float value is rounded to whole stars: 3.5 becomes 4, and 0.4 becomes
                // 0, which still blocks submission.
                rating = Math.round(ratingBar.getRating());
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before either branch, so it does not cover the snackbar
                // or the progress dialog.
                Utils.hideKeyBoard(AddRatingReviewActivity.this);
                if(rating==0){
                    Alert.snackbarOk(v,getString(R.string.please_give_rating));
                }else{
                    addReview(AddRatingReviewActivity.this);
                }
            }
        });
        // The filter's action is this class's name. Any sender broadcasting that action finishes
        // this screen through the receiver below, and onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(AddRatingReviewActivity.class.getName()));
    }




    /**
     * Compares the action again before finishing. Only the filter registered in onCreate delivers
     * here, so it is always this class's name.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AddRatingReviewActivity.class.getName())) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the screen closes if the user has signed out
        // meanwhile.
        if(!User.session()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch swallows it.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Sends the review only when Utils.isOnline is true. The progress dialog shown here is hidden
     * in both callbacks before any branch runs.
     */
    private void addReview(Context context){
        if(Utils.isOnline(context)) {
            Alert.showProgress(context);
            ReviewRequest reviewRequest = new ReviewRequest();
            reviewRequest.stationId = stationId;
            reviewRequest.rating = rating;
            // The text is trimmed at both ends by Utils.leftRightTrim. An empty review is still
            // sent, because only the rating is checked before submission.
            reviewRequest.review = Utils.leftRightTrim(editTextReview.getText().toString());

            apiService.addReview(reviewRequest).enqueue(new Callback<ReviewResponse>() {
                @Override
                public void onResponse(Call<ReviewResponse> call, Response<ReviewResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The status inside the body decides the outcome, separately from HTTP
                        // success: 200 is success, 401 is an expired session, and other cases are
                        // matched on the message.
                        if (response.body().getStatus() == 200) {
                            Toast.makeText(context,getString(R.string.thanks_for_sharing_your_experience),Toast.LENGTH_SHORT).show();


                            //update review in station info and ratings and review activities
                            Station.RatingAndReviews ratingAndReviews = new Station.RatingAndReviews();
                            // The entry uses the id, user id, date, rating and review text
                            // returned by the server, while the display name comes from the local
                            // User.fullName().
                            ratingAndReviews.id = response.body().getData().getId();
                            ratingAndReviews.userId = response.body().getData().getUserId();
                            ratingAndReviews.userName = User.fullName();
                            ratingAndReviews.addedDate = response.body().getData().getDate();
                            ratingAndReviews.rating = response.body().getData().getRating();
                            ratingAndReviews.comment = response.body().getData().getReview();
                            // Each broadcast uses the target activity's class name as its action,
                            // the same pattern this class's own receiver listens for. Both carry
                            // AppConfig.ADD_REVIEW and the entry as JSON.
                            Intent stationInfoIntent = new Intent(StationInfoActivity.class.getName());
                            stationInfoIntent.putExtra("action", AppConfig.ADD_REVIEW);
                            stationInfoIntent.putExtra("ratingAndReviews",new Gson().toJson(ratingAndReviews));
                            sendBroadcast(stationInfoIntent);

                            Intent ratingsReviewsIntent = new Intent(RatingsReviewsActivity.class.getName());
                            ratingsReviewsIntent.putExtra("action", AppConfig.ADD_REVIEW);
                            ratingsReviewsIntent.putExtra("ratingAndReviews",new Gson().toJson(ratingAndReviews));
                            sendBroadcast(ratingsReviewsIntent);

                            finish();
                        } else if (response.body().getStatus() == 401) {
                            // The stored user is cleared before the session-expired dialog opens.
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else if (response.body().getMessage().equalsIgnoreCase("Review Already Exists")) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.review_already_exist));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }

                    } else {
                        // An HTTP-level 401 is handled the same way as a body status of 401.
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReviewResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network errors and unparseable responses end here. The snackbar is anchored
                    // on the submit button, and the screen stays open so the user can submit
                    // again.
                    Alert.snackbarOk(buttonSubmit,getString(R.string.server_failed));
                }
            });
        }else{
            // Offline: nothing is sent, and the rating and text stay as entered.
            Alert.snackbarOk(buttonSubmit,getString(R.string.no_internet_connection));
        }
    }
}
