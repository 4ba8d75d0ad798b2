/*
 * Lets a signed-in user redeem a promo code and shows the credited amount. onCreate wires the back
 * and submit buttons, builds the API service once, and registers a receiver that closes the screen
 * when a broadcast with this class's name as its action arrives. Submit rejects an empty field.
 * Otherwise addPromoCode sends the code and turns the body status, its message text or the HTTP
 * code into one alert or snackbar. onResume closes the screen whenever User.session() reports no
 * session.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.PromoCodeResponse;
import com.teltelio.API.PromoCodeRequest;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextPromocode;
    private Button buttonSubmit;

    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextPromocode = findViewById(R.id.editTextPromocode);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        // Moves the action bar down by the status bar height so its content starts below the
        // status bar. The cast holds only while the bar's parent in the layout is a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(PromoCodeActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        // Built once here and reused by addPromoCode for every submit, so repeated taps do not
        // rebuild the client.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(PromoCodeActivity.this);
                // Only a zero-length field is caught here, with a snackbar and no request. Text
                // made only of spaces has a nonzero length and is still sent to the server.
                if (editTextPromocode.getText().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_promocode));
                } else {
                    addPromoCode(PromoCodeActivity.this);
                }
            }
        });
        // The filter action is the fully qualified class name. Any broadcast with that action
        // reaches broadcastReceiver, which finishes this screen; onDestroy undoes the
        // registration.
        registerReceiver(broadcastReceiver, new IntentFilter(PromoCodeActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, the same result as the toolbar back button.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the foreground, not just at creation. If the session has
        // ended by the time the user comes back, the screen closes.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps that case from breaking teardown.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * Built as a field initializer, so it exists before onCreate registers it. The action check
     * repeats the filter's own match.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PromoCodeActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Shows a progress indicator only when online and hides it first in both callbacks, so every
     * outcome removes it. The field's text is sent unchanged, without trimming.
     */
    private void addPromoCode(Context mContext) {
        if (Utils.isOnline(mContext)) {
            Alert.showProgress(mContext);
            PromoCodeRequest promoCodeRequest = new PromoCodeRequest();
            promoCodeRequest.code = editTextPromocode.getText().toString();
            Call<PromoCodeResponse> call = apiService.addPromoCode(promoCodeRequest);
            call.enqueue(new Callback<PromoCodeResponse>() {
                @Override
                public void onResponse(@NonNull Call<PromoCodeResponse> call, @NonNull Response<PromoCodeResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // This is the status inside the body, not the HTTP code. On 200 the
                        // balance refresh is started and the amount text is the currency symbol
                        // joined directly to the formatted amount. If currencySymbol returned "$"
                        // and currencyFormat returned "5.00", the wallet message would contain
                        // "$5.00".
                        if (response.body().getStatus() == 200) {
                            AutoRefresh.accountBalance(mContext, true);
                            String amount = AppConfig.currencySymbol() + Utils.currencyFormat(response.body().getData().getAmount());
                            String alertMessage = String.format(getString(R.string.s_added_to_your_wallet), amount);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, alertMessage);
                        } else if (response.body().getMessage().equalsIgnoreCase("Invalid PromoCode")) {
                            Alert.alertOkButton(mContext, null, getString(R.string.invalid_promocode));
                        } else if (response.body().getMessage().equalsIgnoreCase("Promocode Already Used")) {
                            Alert.alertOkButton(mContext, null, getString(R.string.promocode_already_used));
                        } else if (response.code() == 401) {
                            User.clear(mContext);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(mContext, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // An HTTP 401 clears the stored user through User.clear and shows the
                        // session-expired alert. Any other HTTP error shows the server-failed
                        // alert.
                        if (response.code() == 401) {
                            User.clear(mContext);
                            Alert.alertOkButtonWithFinishActivity(mContext, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(mContext, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PromoCodeResponse> call, @NonNull Throwable t) {
                    // Transport and conversion failures land here and only show a snackbar on the
                    // submit button. The entered code stays in the field for another try.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });
        } else {
            // Offline submits send nothing and leave the progress indicator untouched.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }
}
