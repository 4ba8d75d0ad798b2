/*
 * Collects the registration form (full name, email, phone with country code, password and
 * confirmation) and checks it locally in a fixed order. When every check passes, it sends a
 * pre-registration request through Retrofit. On status 200 the built request is kept in
 * DataStorage.registerRequest and the billing info screen is opened. Other server messages are
 * matched to localized alerts. A broadcast receiver registered in onCreate, using this class's
 * name as the action, lets another screen close this one, and onDestroy unregisters it.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RegisterRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.Address;
import com.teltelio.Class.UserInfo;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataStorage;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private EditText editTextFullName, editTextEmail, editTextPassword, editTextConfirmPassword, editTextPhone;
    private Button buttonLogin, buttonSubmit, buttonClearAll;
    private CountryCodePicker countryCodePicker;

    //API
    private ApiInterface apiService;

    /**
     * Strings fetched with getString in this screen are resolved through the context returned by
     * LocaleHelper.onAttach.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //INITIALIZATION
        editTextFullName = findViewById(R.id.editTextFullName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        editTextPhone = findViewById(R.id.editTextPhone);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonClearAll = findViewById(R.id.buttonClearAll);

        // Built from ApiClient.getClient(), unlike the reservation list screen, which uses
        // getAuthClient().
        apiService = ApiClient.getClient().create(ApiInterface.class);

        // The country change listener is attached only after this call, so this first selection
        // does not pass through it.
        countryCodePicker.setCountryForNameCode(AppConfig.COUNTRY_CODE);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // Limits the phone field to 8 characters when the picked country's phone code is
                // "506", and to 10 otherwise. setFilters replaces the whole filter array on every
                // change. The length filter only restricts new input and does not cut text already
                // typed.
                if(selectedCountry.getPhoneCode().equalsIgnoreCase("506"))
                    editTextPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                else
                    editTextPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is started and this one finished, so going back from login does
                // not return here.
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            }
        });

        buttonClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextFullName.setText("");
                editTextEmail.setText("");
                editTextPassword.setText("");
                editTextConfirmPassword.setText("");
                editTextPhone.setText("");
                // Also resets the country picker to the configured default along with the cleared
                // text fields.
                countryCodePicker.setCountryForNameCode(AppConfig.COUNTRY_CODE);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(RegisterActivity.this);
                // The result of Utils.leftRightTrim is written back into the field. Both the
                // length checks below and the name sent later by preRegister use that cleaned
                // text.
                editTextFullName.setText(Utils.leftRightTrim(editTextFullName.getText().toString()));

                // Only the first failing check shows a snackbar, so the user fixes one field at a
                // time in the order name, email, phone, password, confirmation. The name needs at
                // least 5 characters and the password at least 6. For example, a password "abc12"
                // (length 5) stops at the too-short message, and the confirmation is never
                // compared.
                if(editTextFullName.getText().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_full_name));
                else if(editTextFullName.getText().length() < 5)
                    Alert.snackbarOk(view, getString(R.string.full_name_should_n_characters));
                else if (editTextEmail.getText().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_email_id));
                // IF ENTERED EMAIL NOT VALID
                else if (!Utils.isValidEmail(editTextEmail.getText().toString()))
                    Alert.snackbarOk(view, getString(R.string.enter_valid_email_id));
                // IF NOT ENTER MOBILE NUMBER
                else if (editTextPhone.getText().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_mobile));
                // IF ENTERED MOBILE NUMBER NOT VALID
                else if (!Utils.isValidPhone(editTextPhone.getText().toString()))
                    Alert.snackbarOk(view, getString(R.string.invalid_mobile));
                else if (editTextPassword.getText().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_password));
                else if (editTextPassword.getText().length() < 6)
                    Alert.snackbarOk(view, getString(R.string.password_is_too_short));
                else if (editTextConfirmPassword.getText().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_confirm_password));
                // IF PASSWORD NOT MATCH
                else if (!(editTextConfirmPassword.getText().toString().equals(editTextPassword.getText().toString())))
                    Alert.snackbarOk(view, getString(R.string.password_confirm_password_not_match));
                else
                    preRegister(RegisterActivity.this);
            }
        });

        // Any broadcast whose action equals this class's name closes the screen through
        // broadcastReceiver.
        registerReceiver(broadcastReceiver, new IntentFilter(RegisterActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // here so onDestroy always completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again even though the filter already restricts it to this
            // class's name.
            if (intent.getAction().equals(RegisterActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Does nothing but show a snackbar when Utils.isOnline reports no connection. Otherwise it
     * shows a progress dialog, builds the request from the current field values and sends it
     * asynchronously. It relies on the onCreate checks having passed, because it does no
     * validation of its own.
     */
    private void preRegister(Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            UserInfo userInfo = new UserInfo();
            userInfo.firstName = editTextFullName.getText().toString();
            // The whole full name goes into firstName and lastName is sent empty.
            userInfo.lastName = "";
            // The email doubles as the username, which is why "Username Already Exists" below gets
            // the same alert as a duplicate email.
            userInfo.username = editTextEmail.getText().toString();
            userInfo.email = editTextEmail.getText().toString();
            userInfo.password = editTextPassword.getText().toString();
            userInfo.role = "Driver";

            Address address = new Address();
            // The country code is sent with a leading plus and kept apart from the local number in
            // mobile.
            address.countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            address.mobile = editTextPhone.getText().toString();

            RegisterRequest registerRequest = new RegisterRequest(context);
            registerRequest.userInfo = userInfo;
            registerRequest.address = address;

            // Retrofit runs the callback on the main thread, so the views and alerts can be
            // touched directly. The progress dialog is hidden on both the response and failure
            // paths.
            apiService.preRegister(registerRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Status 200 in the body means success. The request object is stored so
                        // the billing info screen can continue with it. This activity is not
                        // finished here, so it stays until the broadcast closes it.
                        if(response.body().getStatus() == 200){
                            DataStorage.registerRequest = registerRequest;
                            startActivity(new Intent(getBaseContext(), RegisterBillingInfoActivity.class));
                        } else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter Username"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_username));
                        else if(response.body().getMessage().equalsIgnoreCase("Email Already Exists")
                                || response.body().getMessage().equalsIgnoreCase("Username Already Exists"))
                            Alert.alertOkButton(context, null, getString(R.string.email_already_exist));
                        else if(response.body().getMessage().equalsIgnoreCase("Phone Number Already Exists"))
                            Alert.alertOkButton(context, null, getString(R.string.mobile_already_exist));
                        else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter mobile"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_mobile));
                        else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter firstName"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_first_name));
                        else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter lastName"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_last_name));
                        else
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    } else {
                        // Covers HTTP responses outside the 2xx range.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Log.d("ServerFailed", String.valueOf(t.getMessage()));
                    Alert.hideProgress();
                    // The failure callback has no view argument, so buttonLogin anchors the
                    // snackbar.
                    Alert.snackbarOk(buttonLogin, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonLogin, getString(R.string.no_internet_connection));
        }
    }
}
