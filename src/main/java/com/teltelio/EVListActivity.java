/*
 * Lists the signed-in account's vehicles, switching between a progress bar, the recycler list and
 * an error panel. No request is made in onCreate; onResume and Try Again both call loadPage.
 * loadPage requests the list for User.accountId. Its callback either refills evList in place and
 * shows the list, or passes showError the image and texts for the case at hand. A 401 response
 * clears the stored user and closes the screen after the dialog. A broadcast carrying this class's
 * name as its action also finishes the screen.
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
import com.teltelio.API.EVListResponse;
import com.teltelio.Adapter.EVAdapter;
import com.teltelio.Class.EV;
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
 * The account's vehicles; a tap opens EditEVActivity. The list is loaded on every resume, so a
 * saved change shows on return. One shared error panel covers the empty, server error, offline
 * and failure states.
 */
public class EVListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private ProgressBar progressBar;

    /**
     * Shared by every failure case; showError fills it in and shows it.
     */
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;

    private RecyclerView recyclerView;
    private EVAdapter evAdapter;
    /**
     * Shared with evAdapter, so it must be changed in place and never reassigned; otherwise the
     * adapter would keep showing the old list.
     */
    private ArrayList<EV> evList;

    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evlist);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);

        // The top margin is set to the status bar height so the custom action bar sits below the
        // status bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(EVListActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The adapter holds this same list object, so results are filled in place.
        evList = new ArrayList<>();
        evAdapter = new EVAdapter(EVListActivity.this, evList);
        // A vertical list that is not reversed, so items appear in the order the server sends
        // them.
        recyclerView.setLayoutManager(new LinearLayoutManager(EVListActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(evAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Try Again sends the same request again through the same loading path.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(EVListActivity.this);
            }
        });
        // Any component can close this screen by sending a broadcast with this class's fully
        // qualified name as its action.
        registerReceiver(broadcastReceiver, new IntentFilter(EVListActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no session the screen closes without sending a request. Otherwise this call also
        // makes the first load, since onCreate makes none.
        if (!User.session()) {
            finish();
        } else {
            loadPage(EVListActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Throws if the receiver is not registered; the exception is swallowed so destruction
            // still completes.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EVListActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Shows the error panel with the image and texts of what went wrong.
     */
    private void showError(int image, String title, String description) {
        // Only the error panel stays visible afterwards, so every failure path also hides the
        // progress bar and the list.
        imageViewError.setImageResource(image);
        textViewErrorTitle.setText(title);
        textViewErrorDescription.setText(description);

        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * mContext is used only in the 401 branch; the online check and the adapter use the activity
     * itself.
     */
    private void loadPage(Context mContext) {
        if (Utils.isOnline(EVListActivity.this)) {
            // While the request runs, only the progress bar is visible.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The empty-result branch hides it.
            buttonTryAgain.setVisibility(View.VISIBLE);

            Call<EVListResponse> call = apiService.evList(User.accountId, AppConfig.timestamp());
            call.enqueue(new Callback<EVListResponse>() {
                @Override
                public void onResponse(@NonNull Call<EVListResponse> call, @NonNull Response<EVListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // An HTTP success is not enough on its own: the body's status must also be
                        // 200, and any other body status shows the generic error.
                        if (response.body().getStatus() == 200) {
                            // Clearing before adding replaces the old rows, so reloading on every
                            // resume does not list each vehicle twice.
                            evList.clear();
                            evList.addAll(response.body().getItems());
                            evAdapter.notifyDataSetChanged();
                            // For example, 3 vehicles show the list, while 0 vehicles show the
                            // not-found panel.
                            if (evList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // No vehicles is a normal result: "record not found" without Try Again.
                                showError(R.drawable.ic_item_not_found, getString(R.string.record_not_found), getString(R.string.item_not_found_in_ev_list_info));
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            showError(R.drawable.ic_server_maintenance, getString(R.string.somthing_went_wrong), getString(R.string.somthing_went_wrong_info));
                        }
                    } else {
                        // A 401 means the session expired: the stored user is cleared, and the
                        // screen closes once the dialog is dismissed.
                        if (response.code() == 401) {
                            User.clear(mContext);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.session_expired));
                        } else {
                            // Any other failing HTTP code, for example 500, shows the server error
                            // panel with Try Again.
                            showError(R.drawable.ic_server_maintenance, getString(R.string.server_failed), getString(R.string.somthing_went_wrong_info));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EVListResponse> call, @NonNull Throwable t) {
                    // The description shows the throwable's own message rather than a string
                    // resource.
                    showError(R.drawable.ic_server_maintenance, getString(R.string.server_failed), t.getMessage());
                }
            });
        } else {
            // Offline, no request is sent and the network error panel is shown instead.
            showError(R.drawable.ic_network_error, getString(R.string.no_internet_connection), getString(R.string.no_internet_connection_info));
        }
    }
}
