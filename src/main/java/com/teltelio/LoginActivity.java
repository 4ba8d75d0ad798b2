/*
 * Presents a username/password form, prefilled from stored remember-me credentials, and sends the
 * entered values to the login endpoint as an asynchronous Retrofit call. A successful reply is
 * accepted only when the returned user has the Driver role, is enabled and has an ACTIVE profile.
 * In that case the user is set globally, both credential sets are stored with the entered values
 * only if remember me was checked, the main screen opens, a broadcast named after PreLoginActivity
 * is sent, and this screen finishes. Any other reply maps the server status or message to a
 * localized alert. Two receivers are registered in onCreate and unregistered in onDestroy: one
 * lets other screens close this one by name, and the other reacts to connectivity changes.
 */
package com.teltelio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.LoginRequest;
import com.teltelio.API.UserResponse;
import com.teltelio.Class.LoginCredentials;
import com.teltelio.Class.RememberMeCredentials;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataProcessor;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login activity allows registered user to login
 */

public class LoginActivity extends AppCompatActivity {

    /**
     * Created in onCreate from ApiClient.getClient(); login uses it to build and enqueue the
     * request.
     */
    private ApiInterface apiService;

    private EditText editTextUsername;
    private EditText editTextPassword;
    private CheckBox checkBoxRememberMe;
    private Button buttonForgotPassword;
    private Button buttonLogin;
    private Button buttonSignUp;

    /**
     * Read once in onCreate to prefill the form, and written twice after each accepted login, once
     * for the login credentials and once for the remember-me credentials.
     */
    private DataProcessor dataProcessor;

    /**
     * Finishes this activity when a broadcast arrives whose action equals this class's fully
     * qualified name. The receiver is registered with a filter on that same action, so any screen
     * that sends it can close login by name.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LoginActivity.class.getName())) {
                // close this activity when asked to by a broadcast
                finish();
            }
        }
    };

    /**
     * Runs on every connectivity-change broadcast and hands this activity to
     * Utils.checkConnectivity; the intent's contents are not inspected.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.checkConnectivity(LoginActivity.this);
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
        setContentView(R.layout.activity_login);


        editTextUsername = findViewById(R.id.editTextUsername);
        editTextPassword = findViewById(R.id.editTextPassword);
        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        buttonForgotPassword = findViewById(R.id.buttonForgotPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonSignUp = findViewById(R.id.buttonSignUp);

        // This screen uses ApiClient.getClient(), whereas the card list screen builds its service
        // from getAuthClient().
        apiService = ApiClient.getClient().create(ApiInterface.class);
        // The messaging token arrives asynchronously and is written to AppConfig.DEVICE_TOKEN only
        // on success, so a login tapped before it arrives runs while that field still holds its
        // earlier value.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                AppConfig.DEVICE_TOKEN = token;
            }
        });

        dataProcessor = new DataProcessor(this);


        //*****************************************************************
        //load saved credentials
        //*****************************************************************
        RememberMeCredentials rememberMeCredentials = dataProcessor.getRememberMeCredentials();
        // A non-empty stored email marks that remember me was used on the last accepted login. The
        // password is restored with it, and the checkbox is pre-checked so the next login keeps
        // saving both.
        if (rememberMeCredentials.email.length() > 0) {
            //load login details
            editTextUsername.setText(rememberMeCredentials.email);
            editTextPassword.setText(rememberMeCredentials.password);

            //enable remember me checkbox
            checkBoxRememberMe.setChecked(true);
        }


        //*****************************************************************
        //login
        //*****************************************************************
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open forgot password activity
                startActivity(new Intent(getBaseContext(), ForgotPasswordActivity.class));
            }
        });


        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                Utils.hideKeyBoard(LoginActivity.this);

                // Fields are checked only for emptiness and in order, so a blank username shows
                // its message without the password being examined. Whitespace-only input passes
                // this check and is sent as typed.
                if (editTextUsername.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_email_or_mobile));
                } else if (editTextPassword.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.enter_password));
                } else {
                    //perform login
                    login(LoginActivity.this, checkBoxRememberMe.isChecked());
                }
            }
        });


        //*****************************************************************
        //sign up
        //*****************************************************************
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open sign up activity
                startActivity(new Intent(getBaseContext(), RegisterActivity.class));
            }
        });


        //for android 13 notification permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The request code is AppConfig.NOTIFICATION_PERMISSIONS_REQUEST; the dialog is asked
            // for on every onCreate until the permission has been granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, AppConfig.NOTIFICATION_PERMISSIONS_REQUEST);
        }


        //register for receiver
        registerReceiver(broadcastReceiver, new IntentFilter(LoginActivity.class.getName()));

        //register for network receiver
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //close app
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unregister the receiver
        try {
            // Each receiver is unregistered in its own try block, so an exception from the first
            // does not skip the second; both exceptions are swallowed.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }

        //unregister for network receiver
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Call to this method will perform login
     *
     * @param context    context used for alerts and the request
     * @param rememberMe whether the entered credentials are saved
     */
    private void login(final Context context, final Boolean rememberMe) {
        //check for network connectivity
        if (Utils.isOnline(context)) {

            //show progress view
            Alert.showProgress(context);

            //create json request parameters
            final LoginRequest loginRequest = new LoginRequest(context);
            // The email and password are copied from the views into this request object. The
            // success handler later saves them from this object, so edits made to the fields while
            // the call is in flight are not what gets stored.
            loginRequest.email = editTextUsername.getText().toString();
            loginRequest.password = editTextPassword.getText().toString();

            // enqueue returns at once and the callbacks run later. The progress view shown above
            // is hidden at the start of both onResponse and onFailure, so it is cleared on every
            // outcome.
            Call<UserResponse> call = apiService.login(loginRequest);
            call.enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    //hide progress view
                    Alert.hideProgress();
                    // Only HTTP success codes reach the body checks; any other HTTP status shows
                    // the server-failed alert. The body carries its own status: 200 means the
                    // login was accepted, and any other value falls through to message matching.
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // Worked case: a 2xx reply whose body status is 200, with role name
                        // "driver", enabled true and profile status "active", passes all three
                        // nested checks, because both string comparisons ignore case. Failing any
                        // one check shows its own alert and leaves the user unset.
                        if (response.body().getStatus() == 200) {
                            //get user data
                            UserResponse.User user = response.body().getData();

                            //check whether the user has the driver role
                            if (user.getRole().getName().equalsIgnoreCase("Driver")) {
                                //check whether the user is enabled
                                if (user.getEnabled() == true) {
                                    //check account status
                                    if (user.getProfile().getStatus().equalsIgnoreCase("ACTIVE")) {
                                        //set the user globally
                                        User.set(user, true);

                                        //save user login credentials
                                        LoginCredentials loginCredentials = new LoginCredentials();
                                        //check remember me must to be true to save the login credentials
                                        if (rememberMe) {
                                            // When rememberMe is false, the fresh object is still
                                            // passed to setLoginCredentials, but without the
                                            // entered email and password.
                                            loginCredentials.email = loginRequest.email;
                                            loginCredentials.password = loginRequest.password;
                                        }
                                        dataProcessor.setLoginCredentials(loginCredentials);

                                        //save remember me credentials
                                        RememberMeCredentials rememberMeCredentials = new RememberMeCredentials();
                                        // The same rule applies to the remember-me set. onCreate
                                        // reads it back and prefills the form only when its email
                                        // is non-empty.
                                        if (rememberMe) {
                                            rememberMeCredentials.email = loginRequest.email;
                                            rememberMeCredentials.password = loginRequest.password;
                                        }
                                        dataProcessor.setRememberMeCredentials(rememberMeCredentials);

                                        //redirect to home page
                                        startActivity(new Intent(getBaseContext(), MainActivity.class));

                                        //finish all the other activities
                                        sendBroadcast(new Intent(PreLoginActivity.class.getName()));

                                        //finish the current activity
                                        finish();
                                    } else {
                                        //show alert not activated
                                        Alert.alertOkButton(context, null, getString(R.string.not_activated_login_alert));
                                    }
                                } else {
                                    //show alert user disabled
                                    Alert.alertOkButton(context, null, getString(R.string.user_disabled));
                                }
                            } else {
                                //show alert use driver credentials
                                Alert.alertOkButton(context, null, getString(R.string.use_driver_credentials_for_login));
                            }
                        } else {
                            // Messages are matched against fixed server texts, ignoring case, and
                            // any unmatched message gets the generic alert. An unverified email
                            // and a non-ACTIVE profile share the not-activated text, and
                            // unauthorized access shares the use-driver-credentials text with a
                            // non-Driver role.
                            if (response.body().getMessage().equalsIgnoreCase("Email Not Verified")) {
                                //show alert not activated
                                Alert.alertOkButton(context, null, getString(R.string.not_activated_login_alert));
                            } else if (response.body().getMessage().equalsIgnoreCase("Email Id Not Exist")) {
                                //show alert not exist
                                Alert.alertOkButton(context, null, getString(R.string.email_mobile_not_exist));
                            } else if (response.body().getMessage().equalsIgnoreCase("Invaild Password")) {
                                //show alert invalid password
                                Alert.alertOkButton(context, null, getString(R.string.invalid_password));
                            } else if (response.body().getMessage().equalsIgnoreCase("User is disabled")) {
                                //show alert user account disabled
                                Alert.alertOkButton(context, null, getString(R.string.user_account_disabled));
                            } else if (response.body().getMessage().equalsIgnoreCase("Invalid OrgId")) {
                                //show alert user can not access the app
                                Alert.alertOkButton(context, null, String.format(getString(R.string.user_can_not_access_s), getString(R.string.app_name)));
                            } else if (response.body().getMessage().equalsIgnoreCase("Unauthorized Access")) {
                                //show alert use driver credentials
                                Alert.alertOkButton(context, null, getString(R.string.use_driver_credentials_for_login));
                            } else {
                                //show something went wrong
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        }
                    } else {
                        //invalid response
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                // Network and conversion failures end here. The snackbar is anchored to the login
                // button because this callback has no clicked view to use.
                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    //hide progress view
                    Alert.hideProgress();

                    //server failed
                    Alert.snackbarOk(buttonLogin, getString(R.string.server_failed));
                }
            });
        } else {
            // The online check runs before any progress view is shown, so nothing needs hiding on
            // this path.
            Alert.snackbarOk(buttonLogin, getString(R.string.no_internet_connection));
        }
    }
}
