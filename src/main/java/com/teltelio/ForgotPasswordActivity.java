/*
 * Collects an email or mobile number and, after a local empty check and a yes/no dialog, sends it
 * in the email field of a LoginRequest through the client without authorization. resetPassword
 * turns the reply into alerts. As on the change-password screen, onCreate pushes the action bar
 * down by the status-bar height and registers a receiver that onDestroy removes. This screen has
 * no session check on resume, and a 401 is handled like any other HTTP error.
 */
package com.teltelio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.LoginRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen, reached from the login screen before sign-in, where a user asks for a password reset
 * link for the email or mobile number they type. It closes itself when a broadcast arrives whose
 * action is this class's name.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextUsername;
    private Button buttonResetPassword;

    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved language is applied before any view is inflated, so the dialog and alert
        // strings follow it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextUsername = findViewById(R.id.editTextUsername);
        buttonResetPassword = findViewById(R.id.buttonResetPassword);

        // The cast needs the action bar's parent to be a ConstraintLayout, or it throws
        // ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(ForgotPasswordActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        // No one is signed in yet, so the client without the Authorization header is used.
        apiService = ApiClient.getClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow shares onBackPressed, which only finishes the screen.
                onBackPressed();
            }
        });
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(ForgotPasswordActivity.this);
                // The same check as the login screen's: only an empty field is refused here.
                if (editTextUsername.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_email_or_mobile));
                } else {
                    // The request is sent only once the user confirms.
                    new AlertDialog.Builder(ForgotPasswordActivity.this, R.style.AlertDialogStyle)
                            .setMessage(getString(R.string.do_you_want_to_reset_password))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before the request starts, so the
                                    // progress indicator is not shown behind it.
                                    dialog.cancel();
                                    // The activity is passed as the context for the progress
                                    // indicator and the alerts.
                                    resetPassword(ForgotPasswordActivity.this);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null).show();
                }
            }
        });
        // A broadcast with this class's name as its action closes the screen.
        registerReceiver(broadcastReceiver, new IntentFilter(ForgotPasswordActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // super is not called; back just finishes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws; every exception is ignored
            // so onDestroy finishes.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an action equal to this class's name finishes the screen.
            if (intent.getAction().equals(ForgotPasswordActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Asks the server to send the reset link. A body status of 200 means it was sent, and the
     * screen closes after the alert; an unknown email or mobile gets the login screen's message.
     */
    private void resetPassword(Context context) {
        // When offline, no spinner is shown and no request is sent.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            LoginRequest loginRequest = new LoginRequest(context);
            // Whatever the user typed, email or mobile number, goes into the email field; no other
            // request field is set here.
            loginRequest.email = editTextUsername.getText().toString();
            apiService.resetPassword(loginRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body status decides the outcome: HTTP 200 with any other body status
                        // falls through to the message checks.
                        if (response.body().getStatus() == 200) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.password_reset_link_sent_to_email));
                        } else if (response.body().getMessage().equalsIgnoreCase("Email Id Not Exist")) {
                            Alert.alertOkButton(context, null, getString(R.string.email_mobile_not_exist));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // Every non-2xx code, including 401, shows the server-failure alert, and
                        // the screen stays open.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network or parsing failures show a snackbar on the reset button, and the
                    // typed value is kept for a retry.
                    Alert.snackbarOk(buttonResetPassword, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonResetPassword, getString(R.string.no_internet_connection));
        }
    }
}
