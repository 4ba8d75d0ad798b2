/*
 * Lists the signed-in user's reservations in a RecyclerView, fetched with the authenticated API
 * client. loadPage switches between three panels: progress bar, error panel and list. Each outcome
 * (items, no items, server error, offline, failure) sets the image and texts for its panel.
 * onResume reloads the list every time the screen comes to the front, or closes the screen when
 * there is no session. A broadcast whose action is this class's name reloads the list when its
 * "action" extra equals AppConfig.DELETE and closes the screen in any other case.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ReservationListResponse;
import com.teltelio.Adapter.ReservationAdapter;
import com.teltelio.Class.Station;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;

    //API
    private ApiInterface apiService;

    /**
     * The adapter gets this list at construction. loadPage clears and refills the same instance
     * before calling notifyDataSetChanged, so it must not be swapped for a new list.
     */
    private ArrayList<Station> stationList;
    private ReservationAdapter reservationAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_list);

        //INITIALIZATION
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The action bar's top margin is set to the status bar height from
        // Utils.getStatusBarHeight.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        // The screen starts with the error panel shown and the list hidden, until the loadPage
        // call from onResume changes it.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        stationList = new ArrayList<>();
        reservationAdapter = new ReservationAdapter(this, stationList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(reservationAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, which only finishes this activity.
                ReservationListActivity.this.onBackPressed();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(ReservationListActivity.this);
            }
        });

        registerReceiver(broadcastReceiver, new IntentFilter(ReservationListActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list is fetched again each time, not only on
        // first creation.
        if (!User.session()) {
            finish();
        } else {
            loadPage(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering, such as the receiver not being registered, is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ReservationListActivity.class.getName())) {
                try {
                    // A missing extras bundle or a missing "action" key throws a
                    // NullPointerException. The catch turns that into finish(), so only an
                    // explicit DELETE value reloads the list. For example, action "DELETE"
                    // reloads, while no extras at all closes the screen.
                    if(intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.DELETE)) {
                        loadPage(ReservationListActivity.this);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    private void loadPage(Context context) {
        // Connectivity is checked with the activity itself rather than the context argument; both
        // are this activity when called from this class.
        if (Utils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The Try Again button is made visible again here because the empty-list branch hides
            // it.
            buttonTryAgain.setVisibility(View.VISIBLE);
            // The request sends the stored user id, the configured organisation id and a fresh
            // timestamp from AppConfig.timestamp().
            apiService.reservationList(User.userId, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<ReservationListResponse>() {
                @Override
                public void onResponse(Call<ReservationListResponse> call, Response<ReservationListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is emptied for every successful HTTP response before the body
                        // status is checked. Only the status 200 branch notifies the adapter.
                        stationList.clear();

                        if(response.body().getStatus() == 200) {

                            ArrayList<ReservationListResponse.Item> arrayList = response.body().getItems();
                            // Each response item becomes one Station. The reservation fields come
                            // from the item itself and the station id, reference number, name and
                            // address come from its nested station object.
                            for (int i = 0; i < arrayList.size(); i++) {
                                Station station = new Station();
                                station.reservationId = arrayList.get(i).getReservationId();
                                station.reservationIdTag = arrayList.get(i).getIdTag();
                                station.reservationEndTime = arrayList.get(i).getEndTime();
                                station.reservedPortId = arrayList.get(i).getPortId();
                                station.reservedPortName = arrayList.get(i).getPortName();

                                station.stationId = arrayList.get(i).getStation().getStationId();
                                station.referNo = arrayList.get(i).getStation().getReferNo();
                                station.stationName = arrayList.get(i).getStation().getStationName();
                                station.stationAddress = arrayList.get(i).getStation().getAddress();
                                stationList.add(station);
                            }

                            reservationAdapter.notifyDataSetChanged();

                            // One or more reservations shows the list. None shows the "not found"
                            // panel with Try Again hidden.
                            if(stationList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_reservation_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if(response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else if(response.code() == 401) {
                        User.clear(context);
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                        textViewErrorTitle.setText(getString(R.string.server_failed));
                        textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                        progressBar.setVisibility(View.GONE);
                        constraintLayoutError.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ReservationListResponse> call, Throwable t) {
                    // The throwable's message is shown as the error description.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // When offline no request is made; the network error panel is shown and Try Again
            // stays available.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
