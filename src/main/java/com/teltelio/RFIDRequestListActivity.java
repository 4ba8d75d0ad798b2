/*
 * Each resume first checks User.session and finishes the screen when there is none. Otherwise it
 * calls loadPage, which is also the Try Again action. loadPage shows only the progress bar and
 * requests the order history for User.userId. It then rebuilds rfidRequestList from the reply and
 * either reveals the list or fills the error panel through showError. A 401 instead calls
 * User.clear and raises the session-expired alert. A broadcast whose action is this class's name
 * finishes the screen, and so does back.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RFIDRequestHistoryResponse;
import com.teltelio.Adapter.RFIDRequestAdapter;
import com.teltelio.Class.RFIDRequest;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's RFID card orders. One shared error panel covers the empty, server error,
 * offline and failure states.
 */
public class RFIDRequestListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private ProgressBar progressBar;

    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;

    private RecyclerView recyclerView;
    private RFIDRequestAdapter rfidRequestAdapter;
    /**
     * The same list object given to rfidRequestAdapter; loadPage clears and refills it.
     */
    private ArrayList<RFIDRequest> rfidRequestList;

    /**
     * Created once in onCreate and reused by every reload.
     */
    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfidrequest_list);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // The action bar's top margin is set to the status bar height from
        // Utils.getStatusBarHeight.
        params.topMargin = Utils.getStatusBarHeight(RFIDRequestListActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The adapter holds this same list object, so results are filled in place.
        rfidRequestList = new ArrayList<>();
        rfidRequestAdapter = new RFIDRequestAdapter(RFIDRequestListActivity.this, rfidRequestList);
        recyclerView.setLayoutManager(new LinearLayoutManager(RFIDRequestListActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(rfidRequestAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(RFIDRequestListActivity.this);
            }
        });
        // Listens for this class's name as the action; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(RFIDRequestListActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen; the action bar's back button also leads here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads each time the screen comes back, and a missing session ends the screen
        // before any request is sent.
        if (!User.session()) {
            finish();
        } else {
            loadPage(RFIDRequestListActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so a receiver that is not registered cannot throw out of onDestroy.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so every broadcast received here ends the
            // screen.
            if (intent.getAction().equals(RFIDRequestListActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Shows the error panel with the image and texts of what went wrong, in place of the list.
     */
    private void showError(int image, String title, String description) {
        imageViewError.setImageResource(image);
        textViewErrorTitle.setText(title);
        textViewErrorDescription.setText(description);

        // Hides the progress bar and the list so the panel is the only one of the three showing.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * mContext is used only on the 401 path; the other branches use the activity directly.
     */
    private void loadPage(Context mContext) {
        if (Utils.isOnline(RFIDRequestListActivity.this)) {
            // Progress only: the old panel and old rows are hidden while the request runs.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The empty-result branch hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // Orders are requested by User.userId and a timestamp, with no paging arguments.
            Call<RFIDRequestHistoryResponse> call = apiService.gridkeyHistoryList(User.userId, AppConfig.timestamp());
            call.enqueue(new Callback<RFIDRequestHistoryResponse>() {
                @Override
                public void onResponse(@NonNull Call<RFIDRequestHistoryResponse> call, @NonNull Response<RFIDRequestHistoryResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // HTTP success is not enough: only a body status of 200 means the items
                        // are valid.
                        if (response.body().getStatus() == 200) {
                            // The list is cleared only on a 200 body. Each item then becomes an
                            // RFIDRequest with its order id, count and date-time.
                            rfidRequestList.clear();
                            for (RFIDRequestHistoryResponse.Item item : response.body().getItems()) {
                                RFIDRequest rfidRequest = new RFIDRequest();
                                rfidRequest.orderId = item.getOrderId();
                                rfidRequest.count = item.getCount();
                                rfidRequest.dateTime = item.getDateTime();
                                rfidRequestList.add(rfidRequest);
                            }
                            // The adapter is notified before a panel is chosen, so the list holds
                            // the new rows whichever panel shows.
                            rfidRequestAdapter.notifyDataSetChanged();
                            // For example, 2 orders reveal the list, while 0 orders lead to the
                            // not-found panel.
                            if (rfidRequestList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // No orders is a normal result: "record not found" without Try Again.
                                showError(R.drawable.ic_item_not_found, getString(R.string.record_not_found), getString(R.string.item_not_found_in_rfid_history_info));
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other body status shows the generic something-went-wrong panel.
                            showError(R.drawable.ic_server_maintenance, getString(R.string.somthing_went_wrong), getString(R.string.somthing_went_wrong_info));
                        }
                    } else {
                        // HTTP 401 ends the session through User.clear and an alert instead of the
                        // panel.
                        if (response.code() == 401) {
                            User.clear(mContext);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.session_expired));
                        } else {
                            showError(R.drawable.ic_server_maintenance, getString(R.string.server_failed), getString(R.string.somthing_went_wrong_info));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RFIDRequestHistoryResponse> call, @NonNull Throwable t) {
                    // The throwable's message becomes the panel description.
                    showError(R.drawable.ic_server_maintenance, getString(R.string.server_failed), t.getMessage());
                }
            });
        } else {
            // Offline: no request is made and the network panel shows at once.
            showError(R.drawable.ic_network_error, getString(R.string.no_internet_connection), getString(R.string.no_internet_connection_info));
        }
    }
}
