/*
 * Lets a signed-in user change their password. The update button hides the keyboard and checks the
 * three fields locally, and only when every check passes does it call changePassword. That method
 * sends the fields through the authenticated client and turns the reply into alerts. At creation
 * the action bar's top margin is set to the status-bar height. A receiver registered in onCreate
 * and removed in onDestroy lets other code close the screen, and onResume closes it whenever
 * User.session() is false.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ChangePasswordRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen where a signed-in user changes their password. It closes itself when the session is gone
 * on resume, or when a broadcast arrives whose action is this class's name.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextOldPassword, editTextNewPassword, editTextConfirmPassword;
    private Button buttonUpdatePassword;

    /**
     * Set once in onCreate from the authenticated client; changePassword uses it on every request.
     */
    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved language makes every getString call on this
        // screen return text in that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextOldPassword = findViewById(R.id.editTextOldPassword);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        buttonUpdatePassword = findViewById(R.id.buttonUpdatePassword);

        // The cast needs the action bar's parent to be a ConstraintLayout; any other parent would
        // throw ClassCastException here.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(ChangePasswordActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so both ways out of the screen just
                // finish it.
                onBackPressed();
            }
        });
        buttonUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(ChangePasswordActivity.this);
                // These values are read only for the checks; changePassword reads the fields again
                // when it builds the request.
                String oldPassword = editTextOldPassword.getText().toString();
                String newPassword = editTextNewPassword.getText().toString();
                // Checks run top to bottom and only the first failure is shown. Passwords need at
                // least 6 characters, as at sign-up.
                if (oldPassword.length() == 0)
                    Alert.snackbarOk(v, getString(R.string.enter_current_password));
                else if (oldPassword.length() < 6)
                    Alert.snackbarOk(v, getString(R.string.current_password_is_too_short));
                else if (newPassword.length() == 0)
                    Alert.snackbarOk(v, getString(R.string.enter_new_password));
                else if (newPassword.length() < 6)
                    Alert.snackbarOk(v, getString(R.string.new_password_is_too_short));
                else if (newPassword.equals(oldPassword))
                    Alert.snackbarOk(v, getString(R.string.old_new_password_should_not_be_same));
                else if (!editTextConfirmPassword.getText().toString().equals(newPassword))
                    Alert.snackbarOk(v, getString(R.string.password_confirm_password_not_match));
                else
                    changePassword(ChangePasswordActivity.this);
            }
        });
        // Any broadcast whose action is this class's name closes the screen, e.g.
        // sendBroadcast(new Intent(ChangePasswordActivity.class.getName())).
        registerReceiver(broadcastReceiver, new IntentFilter(ChangePasswordActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        // super is not called; the screen simply finishes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so if the session ended while another screen was in front, this
        // one closes as soon as it comes back.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; every exception is swallowed so destruction still completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * An instance field initializer, so the receiver already exists when onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChangePasswordActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Sends the old and the new password. A body status of 200 means the password was changed, and
     * the screen closes after the alert; a wrong old password gets its own alert.
     */
    private void changePassword(Context context) {
        // When offline, no spinner is shown and no request is sent; only the snackbar appears.
        if (Utils.isOnline(context)) {
            // Every callback path hides this progress before it shows anything else.
            Alert.showProgress(context);
            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
            changePasswordRequest.userId = String.valueOf(User.userId);
            changePasswordRequest.oldPassword = editTextOldPassword.getText().toString();
            changePasswordRequest.newPassword = editTextNewPassword.getText().toString();
            // The confirmation is sent as well, even though the click handler has already checked
            // that it matches.
            changePasswordRequest.confirmPassword = editTextConfirmPassword.getText().toString();
            apiService.changePassword(changePasswordRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The body status is separate from the HTTP code, e.g. HTTP 200 with a
                        // body status of 400 and the message "Invalid parameter oldPassword" ends
                        // in the old-password alert.
                        if (response.body().getStatus() == 200) {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.password_updated_successfully));
                        } else if (response.body().getMessage().equalsIgnoreCase("Invalid parameter oldPassword")) {
                            Alert.alertOkButton(context, null, getString(R.string.old_password_does_not_match));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // An expired session: local user data is cleared and the screen closes
                        // after the dialog.
                        User.clear(context);
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    } else {
                        // Any other non-2xx code, such as 500, shows the generic server failure
                        // and leaves the screen open.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Reached on network errors or an unreadable body; the snackbar is anchored to
                    // the update button and the fields stay filled for a retry.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdatePassword, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonUpdatePassword, getString(R.string.no_internet_connection));
        }
    }
}
