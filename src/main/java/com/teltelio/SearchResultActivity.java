/*
 * Shows the stations that match a search query passed in the query extra. loadPage calls the
 * station search API, folds the returned rows into stations with their ports, and switches between
 * the progress bar, the list and an error panel. Each outcome sets that panel's image, title and
 * text, and the try-again button runs loadPage again. An HTTP 401, or a body message of "Account
 * Id Not Exist", clears the user through User.clear and shows an alert through
 * Alert.alertOkButtonWithFinishActivity. The activity finishes itself when a broadcast carrying
 * its own class name arrives, or when onResume finds User.session() false.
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

public class SearchResultActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TextView textViewQuery;
    private String query;

    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private StationAdapter stationAdapter;
    /**
     * Shared with the adapter. It is replaced in onCreate before the adapter is built, and after
     * that it is only cleared and refilled, so the adapter keeps reading the same list object.
     * Reassigning it later would leave the adapter showing the old list.
     */
    private ArrayList<Station> stationList = new ArrayList<>();

    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        try {

            // If the intent has no extras bundle, this throws and onBackPressed calls finish.
            // Finishing does not stop onCreate, so the setup below still runs with query null.
            query = getIntent().getExtras().getString("query");
        }

        catch(Exception e) {

            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewQuery = findViewById(R.id.textViewQuery);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);

        textViewQuery.setText(query);
        // Requests go through the client returned by ApiClient.getAuthClient().
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Moves the custom action bar down by the status bar height that Utils reports.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        stationList = new ArrayList<>();
        stationAdapter = new StationAdapter(getBaseContext(), stationList, false, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(stationAdapter);
        stationAdapter.notifyDataSetChanged();

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying repeats the same query with a fresh timestamp from AppConfig.
                loadPage(SearchResultActivity.this);
            }
        });

        // The first load starts here; the finish receiver is registered after it and stays
        // registered until onDestroy.
        loadPage(this);
        registerReceiver(broadcastReceiver, new IntentFilter(SearchResultActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the first, so the screen closes whenever
        // User.session() returns false.
        if(!User.session()) {

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            unregisterReceiver(broadcastReceiver);
        }

        catch(Exception e) {}
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any sender in the process can close this screen by broadcasting an intent whose
            // action is this class name.
            if(intent.getAction().equals(SearchResultActivity.class.getName())) {

                finish();
            }
        }
    };

    private void loadPage(Context context) {

        if (Utils.isOnline(SearchResultActivity.this)) {

            // Loading state shows progress and hides both the error panel and the list. The
            // try-again button is made visible again because the empty-result branch hides it.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);

            apiService.searchStation(query, AppConfig.timestamp()).enqueue(new Callback<StationListResponse>() {
                @Override
                public void onResponse(Call<StationListResponse> call, Response<StationListResponse> response) {

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        // Cleared on every successful HTTP response, before the body status is
                        // checked, so the rows from earlier calls do not pile up.
                        stationList.clear();

                        if (response.body().getStatus() == 200) {

                            ArrayList<StationListResponse.Data> arrayList = response.body().getData();
                            int sizeOfArray = arrayList.size();

                            Station station = new Station();
                            Station.Port port = new Station.Port();

                            // Consecutive rows with the same station id are grouped into one station
                            for (int i = 0; i < sizeOfArray; i++) {

                                port = new Station.Port();
                                port.connectorType = arrayList.get(i).getConnectorType();
                                // A null connector name falls back to "J1772", and a null status
                                // falls back to an empty string.
                                port.connectorName = arrayList.get(i).getConnectorName() != null ? arrayList.get(i).getConnectorName() : "J1772";
                                port.portPrice = arrayList.get(i).getVendingPricePerUnit();
                                port.portPriceUnit = arrayList.get(i).getVendingPriceUnit();
                                port.status = arrayList.get(i).getStatusNotification() != null ? arrayList.get(i).getStatusNotification() : "";

                                station.ports.add(port);

                                // A station is closed off when the next row has a different
                                // station id, or at the last row. Its header fields come from the
                                // last row of its run. For example, rows with ids 7, 7, 9 give
                                // station 7 with two ports and station 9 with one. Rows with the
                                // same id that are not next to each other end up as separate
                                // stations.
                                if ((i + 1) < sizeOfArray) {

                                    if (arrayList.get(i).getStationId() != arrayList.get(i + 1).getStationId()) {

                                        station.stationId = arrayList.get(i).getStationId();
                                        station.referNo = arrayList.get(i).getReferNo();
                                        station.stationName = arrayList.get(i).getStationName();
                                        station.stationAddress = arrayList.get(i).getStationAddress();
                                        station.currencyCode = arrayList.get(i).getCurrencyType();
                                        station.currencySymbol = arrayList.get(i).getCurrencySymbol();
                                        station.chagerType = arrayList.get(i).getChagerType();
                                        station.level = arrayList.get(i).getEvseType();
                                        station.portQuantity = arrayList.get(i).getPortQuantity();

                                        if (station.ports.size() > 0) {

                                            stationList.add(station);
                                        }

                                        // A fresh Station starts the next run; without this, ports
                                        // from later rows would be added to a station already in
                                        // the list.
                                        station = new Station();
                                    }
                                }

                                else {

                                    station.stationId = arrayList.get(i).getStationId();
                                    station.referNo = arrayList.get(i).getReferNo();
                                    station.stationName = arrayList.get(i).getStationName();
                                    station.stationAddress = arrayList.get(i).getStationAddress();
                                    station.currencyCode = arrayList.get(i).getCurrencyType();
                                    station.currencySymbol = arrayList.get(i).getCurrencySymbol();
                                    station.chagerType = arrayList.get(i).getChagerType();
                                    station.level = arrayList.get(i).getEvseType();
                                    station.portQuantity = arrayList.get(i).getPortQuantity();

                                    if (station.ports.size() > 0) {

                                        stationList.add(station);
                                    }
                                }
                            }

                            // Notified once, after the whole list is rebuilt.
                            stationAdapter.notifyDataSetChanged();

                            if (stationList.size() > 0) {

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                            else {

                                // An empty result shows the not-found panel and hides try-again,
                                // since retrying would send the same query.
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_search_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        }

                        else if(response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {

                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                        }

                        else {

                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    else {

                        // A 401 is treated as an ended session: the stored user is cleared before
                        // the alert is shown.
                        if(response.code() == 401) {

                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }

                        else {

                            // Any other HTTP error shows the generic server-failed panel, with
                            // try-again left visible.
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<StationListResponse> call, Throwable t) {

                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // Network or parsing failures show the throwable's message as the description.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }

        else {

            // When offline, no request is made and the no-connection panel appears. The try-again
            // button keeps whatever visibility it already had.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
