/*
 * Lists the signed-in account's saved cards in a RecyclerView and opens AddCardActivity to add
 * one. loadPage runs on every onResume while User.session() holds. It switches among the progress
 * bar, the error panel and the list, and it refills the cardList that CardAdapter was built over
 * before notifying the adapter. A broadcast named after this class either reloads the list, when
 * its "action" extra is DELETE, or closes the screen. A 401 reply or an unknown-account message
 * clears the user and shows an alert through alertOkButtonWithFinishActivity.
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
import com.teltelio.API.ArkkCard;
import com.teltelio.API.CardListResponse;
import com.teltelio.Adapter.CardAdapter;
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
 * Manage card activity lists the saved cards and allows to add a new card
 */

public class ManageCardActivity extends AppCompatActivity {

    /**
     * Built from ApiClient.getAuthClient() in onCreate and used only by loadPage for the card list
     * request.
     */
    private ApiInterface apiService;

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;
    private Button buttonAddCard;

    private LinearLayoutManager linearLayoutManager;
    private CardAdapter cardAdapter;
    /**
     * This is the same instance handed to CardAdapter. loadPage clears and refills it in place
     * rather than replacing it, so the adapter shows the new items once notifyDataSetChanged runs.
     */
    private ArrayList<ArkkCard> cardList;


    //broadcast receiver for broadcast messages
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ManageCardActivity.class.getName())) {
                try {
                    // If the extras bundle is missing, getExtras() returns null, and if the key is
                    // absent, getString returns null; either way the dereference throws and the
                    // catch below finishes the screen. Any value other than DELETE
                    // (case-insensitive) also finishes it.
                    String newAction = intent.getExtras().getString("action");
                    if (newAction.equalsIgnoreCase("DELETE")) {
                        //load the page again
                        loadPage(ManageCardActivity.this);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call in this activity resolves through the context that
        // LocaleHelper.onAttach returns here.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_card);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerView = findViewById(R.id.recyclerView);
        buttonAddCard = findViewById(R.id.buttonAddCard);


        //set action bar top margin
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // The status bar height becomes the action bar's top margin, which pushes the custom bar
        // below the status bar. The params must be set back on the view for the change to apply.
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        //initialize api service
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The first state shows the error panel with the layout's default content. onResume then
        // runs loadPage, which switches to the progress bar when online.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        cardList = new ArrayList<>();
        cardAdapter = new CardAdapter(this, cardList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(cardAdapter);

        //action bar back button
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //try again button
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //load the page again
                loadPage(ManageCardActivity.this);
            }
        });

        buttonAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), AddCardActivity.class));
            }
        });

        //register for receiver
        registerReceiver(broadcastReceiver, new IntentFilter(ManageCardActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, and super.onBackPressed is not called.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on each resume, so returning to this screen after the session has ended closes
        // it. Otherwise the list is fetched again on every resume, including after returning from
        // AddCardActivity.
        if (!User.session()) {
            finish();
        } else {
            //load the page
            loadPage(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unregister the receiver
        try {
            // A failure to unregister is swallowed, so onDestroy completes either way.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Call to this method will load the page
     *
     * @param context context used for alerts and clearing the user
     */
    private void loadPage(final Context context) {
        //check for network connectivity
        if (Utils.isOnline(this)) {
            // Loading state: only the progress bar is visible. Try-again is made visible again in
            // case an earlier empty result hid it.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);

            //get the card list
            Call<CardListResponse> call = apiService.worldPayCardList(User.accountId, AppConfig.timestamp());
            // Cards are requested for User.accountId, with AppConfig.timestamp() as the second
            // argument. The callbacks update the shared views and list after loadPage has
            // returned.
            call.enqueue(new Callback<CardListResponse>() {
                @Override
                public void onResponse(Call<CardListResponse> call, Response<CardListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        //clear all previous items
                        cardList.clear();

                        // The list was cleared above for every HTTP-success reply, whatever the
                        // body status. The adapter is notified only on the 200 path.
                        if (response.body().getStatus() == 200) {
                            //save data to dataset
                            ArrayList<ArkkCard> items = response.body().getItems();
                            // Items are copied one by one into the adapter's list. For example,
                            // three returned cards give a size of 3 and show the list, while zero
                            // cards show the not-found panel.
                            for (int i = 0; i < items.size(); i++) {
                                //add item to ArrayList
                                cardList.add(items.get(i));
                            }
                            cardAdapter.notifyDataSetChanged();

                            if (cardList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                //show message for no item found
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_card_list_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                // Only the empty-list case hides try-again. The error panels below
                                // leave it as loadPage last set it, which is visible.
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-200 body with this message, ignoring case, clears the user
                            // data and shows an alert that finishes the activity. Any other
                            // message shows the generic error panel with try-again available.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                                //clear user data
                                User.clear(context);

                                //show alert account not exist
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            } else {
                                //show something went wrong
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // HTTP 401 clears the user and finishes the screen through the alert.
                        // Every other non-success code shows the server-failed panel.
                        if (response.code() == 401) {
                            //clear user data
                            User.clear(context);

                            //show alert session expired
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            //invalid response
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
                public void onFailure(Call<CardListResponse> call, Throwable t) {
                    //request failed
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // The description shows the throwable's own message rather than a localized
                    // string.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            //no internet
            imageViewError.setImageResource(R.drawable.ic_network_error);
            // Offline, no request is sent and the network-error panel is shown. Try-again keeps
            // its last visibility, so it stays available unless an earlier empty result hid it.
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
