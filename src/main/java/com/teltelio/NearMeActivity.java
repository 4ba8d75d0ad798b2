/*
 * onCreate registers the receiver before starting SearchLocationActivity, so the picked point's
 * broadcast is caught, and the list stays empty until it arrives. Each point runs loadPage, which
 * queries stations by latitude and longitude through the auth client. The reply rebuilds
 * stationList, the list object StationAdapter holds. Errors are shown as dialogs while earlier
 * rows stay on screen, and the progress bar is hidden on every reply. onResume finishes the screen
 * when User.session reports no session.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.StationListResponse;
import com.teltelio.Adapter.StationAdapter;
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

/**
 * Stations near a point, nearest first with their distance. It opens SearchLocationActivity to pick
 * the point, which comes back as a broadcast on this class name with "action"
 * AppConfig.ACTIVITY_RESULT and "latitude"/"longitude"; any other broadcast on it closes the screen.
 */
public class NearMeActivity extends AppCompatActivity {

    private ProgressBar progressBarNearestStation;
    private RecyclerView recyclerViewNearestStation;
    private StationAdapter stationAdapter;
    private ArrayList<Station> stationList;

    private ApiInterface apiService;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is on the left, so a broadcast without "action" takes the else branch
            // and finishes the screen instead of throwing.
            if (AppConfig.ACTIVITY_RESULT.equalsIgnoreCase(intent.getStringExtra("action"))) {
                // Missing coordinates default to 0 and are still sent as a point.
                loadPage(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
            } else {
                finish();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_me);

        ConstraintLayout constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        progressBarNearestStation = findViewById(R.id.progressBarNearestStation);
        recyclerViewNearestStation = findViewById(R.id.recyclerViewNearestStation);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // The action bar's top margin is set to the status bar height from
        // Utils.getStatusBarHeight.
        params.topMargin = Utils.getStatusBarHeight(NearMeActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        // One service instance serves every load on this screen.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        stationList = new ArrayList<>();
        // The adapter keeps stationList itself, and loadPage refills that same list.
        stationAdapter = new StationAdapter(NearMeActivity.this, stationList, true, false);
        recyclerViewNearestStation.setLayoutManager(new LinearLayoutManager(NearMeActivity.this, RecyclerView.VERTICAL, false));
        recyclerViewNearestStation.setAdapter(stationAdapter);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered before SearchLocationActivity starts, so a result sent from there finds the
        // receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(NearMeActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every creation, so a re-created activity asks for a point again.
        startActivity(new Intent(NearMeActivity.this, SearchLocationActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        }
    }

    private void loadPage(double latitude, double longitude) {
        if (Utils.isOnline(NearMeActivity.this)) {
            // Only the progress bar is turned on; rows from an earlier point stay visible until
            // the reply.
            progressBarNearestStation.setVisibility(View.VISIBLE);
            apiService.getStationsBasedOnLatLong(latitude, longitude, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<StationListResponse>() {
                @Override
                public void onResponse(@NonNull Call<StationListResponse> call, @NonNull Response<StationListResponse> response) {
                    progressBarNearestStation.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // The list is cleared only once the body status is 200, so a failed
                            // reload keeps the previous stations.
                            stationList.clear();
                            for (StationListResponse.Data data : response.body().getData()) {
                                Station station = new Station();
                                // Only reference number, name, address and distance are copied
                                // into each Station.
                                station.referNo = data.getReferNo();
                                station.stationName = data.getStationName();
                                station.stationAddress = data.getStationAddress();
                                station.distance = data.getDistance();
                                stationList.add(station);
                            }
                            stationAdapter.notifyDataSetChanged();
                        } else {
                            // Any body status other than 200 gets one generic dialog, and the
                            // server's message is not shown.
                            Alert.alertOkButton(NearMeActivity.this, null, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // HTTP 401: User.clear runs, then the session-expired alert shows.
                        User.clear(NearMeActivity.this);
                        Alert.alertOkButtonWithFinishActivity(NearMeActivity.this, null, getString(R.string.session_expired));
                    } else {
                        Alert.alertOkButton(NearMeActivity.this, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StationListResponse> call, @NonNull Throwable t) {
                    progressBarNearestStation.setVisibility(View.GONE);
                    Alert.alertOkButton(NearMeActivity.this, null, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline: no request is sent and the progress bar is left as it was.
            Alert.alertOkButton(NearMeActivity.this, null, getString(R.string.no_internet_connection));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so a receiver that is not registered cannot throw out of onDestroy.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }
}
