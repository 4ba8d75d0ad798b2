/*
 * Lists the promo codes the signed-in user has redeemed, switching the screen between a progress
 * bar, one shared error panel and the list. Every onResume calls loadPage, which requests the
 * history for User.userId. loadPage refills promoCodeList in place, the same list object the
 * adapter was given in onCreate, so notifyDataSetChanged shows the new rows. Failures, an empty
 * result and the offline case all reuse the error panel, setting its image, title and description
 * for each case. Try Again runs loadPage again, and a broadcast named after this class closes the
 * screen.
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
import com.teltelio.API.PromoCodeHistoryResponse;
import com.teltelio.Adapter.PromoCodeAdapter;
import com.teltelio.Class.PromoCode;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeHistoryActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;

    private ProgressBar progressBar;

    /**
     * One panel serves every error case and the empty state. loadPage rewrites the image and both
     * texts each time before making the panel visible.
     */
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;

    private RecyclerView recyclerView;
    private PromoCodeAdapter promoCodeAdapter;
    /**
     * The adapter keeps a reference to this exact list, so loadPage clears and refills it rather
     * than assigning a new list.
     */
    private ArrayList<PromoCode> promoCodeList;
    private LinearLayoutManager linearLayoutManager;

    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_history);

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
        params.topMargin = Utils.getStatusBarHeight(PromoCodeHistoryActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        // Created once and reused by every loadPage call, including retries.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Initial state is the error panel with the list hidden. onResume runs right after
        // onCreate and calls loadPage, which replaces this with the progress or offline state.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        promoCodeList = new ArrayList<>();
        promoCodeAdapter = new PromoCodeAdapter(PromoCodeHistoryActivity.this, promoCodeList);
        linearLayoutManager = new LinearLayoutManager(PromoCodeHistoryActivity.this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(promoCodeAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Retrying runs the whole load again, including the online check.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(PromoCodeHistoryActivity.this);
            }
        });
        registerReceiver(broadcastReceiver, new IntentFilter(PromoCodeHistoryActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        } else {
            // Runs on every resume, including the first one after onCreate, so coming back from
            // another screen refetches the history.
            loadPage(PromoCodeHistoryActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PromoCodeHistoryActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Sets the progress state before the request. Each callback branch then sets the final
     * visibility of the progress bar, the panel and the list. mContext is used only for User.clear
     * and the alerts.
     */
    private void loadPage(Context mContext) {
        if (Utils.isOnline(PromoCodeHistoryActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Brings Try Again back, because the empty-result branch hides it. Later error states
            // then offer a retry again.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // Every request carries the current user id and a fresh AppConfig.timestamp() value.
            Call<PromoCodeHistoryResponse> call = apiService.promoCodeHistory(User.userId, AppConfig.timestamp());
            call.enqueue(new Callback<PromoCodeHistoryResponse>() {
                @Override
                public void onResponse(@NonNull Call<PromoCodeHistoryResponse> call, @NonNull Response<PromoCodeHistoryResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Cleared for any successful HTTP response before the body status is
                        // checked. A non-200 body therefore also leaves the list empty, behind the
                        // error panel.
                        promoCodeList.clear();
                        if (response.body().getStatus() == 200) {
                            ArrayList<PromoCodeHistoryResponse.Item> items = response.body().getItems();
                            // Each server item becomes one PromoCode holding amount, code and
                            // date, in the order received. For example, three items become three
                            // rows.
                            for (int i = 0; i < items.size(); i++) {
                                PromoCode promoCode = new PromoCode();
                                promoCode.amount = items.get(i).getAmount();
                                promoCode.code = items.get(i).getPromoCode();
                                promoCode.dateTime = items.get(i).getDate();
                                promoCodeList.add(promoCode);
                            }
                            promoCodeAdapter.notifyDataSetChanged();
                            // Zero items is shown as "record not found", not as an error. Try
                            // Again is hidden there, so that state offers no retry until the next
                            // resume.
                            if (promoCodeList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_promo_code_history_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // A message of "Account Id Not Exist", in any letter case, clears the
                            // stored user and shows the account alert instead of the panel. Any
                            // other non-200 message shows the generic error panel.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                                User.clear(mContext);
                                Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.account_not_exist));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A 401 clears the stored user and shows the session-expired alert. Other
                        // HTTP errors keep the user on the screen with the server-failed panel.
                        if (response.code() == 401) {
                            User.clear(mContext);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                // Unlike the other branches, the description here is the throwable's own message
                // text, not a string resource.
                @Override
                public void onFailure(@NonNull Call<PromoCodeHistoryResponse> call, @NonNull Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());

                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            // No request is made while offline. Try Again is shown so the user can retry.
            buttonTryAgain.setVisibility(View.VISIBLE);
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));

            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
