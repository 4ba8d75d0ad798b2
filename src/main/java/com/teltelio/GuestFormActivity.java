/*
 * Collects a guest's contact and card details for one station port, checks them on the device, and
 * sends a pre-authorization request. A successful response stores the contact details in Guest and
 * starts a WebSocketStart for that station and port. onCreate decodes the station summary and port
 * from JSON intent extras, wires the views, and registers a receiver that closes the screen when a
 * status update for the same reference number and port id arrives. onResume and onDestroy share
 * AppConfig.CURRENT_CONTEXT: the first points it at this screen, the second clears it only if it
 * still points here.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.PreAuthorizationRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.Guest;
import com.teltelio.Class.Station;
import com.teltelio.Class.StationShort;
import com.teltelio.Task.WebSocketStart;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuestFormActivity extends AppCompatActivity {
    private ApiInterface apiService;
    /**
     * Decoded in onCreate from the "port" extra; its id goes into the request, the WebSocketStart
     * call and the broadcast match.
     */
    private Station.Port port;
    /**
     * Decoded from the "stationShort" extra; supplies stationId for the request and referNo for
     * the broadcast match and the WebSocketStart call.
     */
    private StationShort stationShort;
    private ConstraintLayout constraintLayoutActionBar;
    private CountryCodePicker countryCodePicker;
    private EditText editTextPhone;
    private EditText editTextEmail;
    private EditText editTextAddress;
    private EditText editTextZipCode;
    private EditText editTextCardNumber;
    private EditText editTextCVV;
    private TextView textViewMonth;
    private TextView textViewYear;
    private CheckBox checkBoxSaveCard;
    private TextView textViewInfo;
    private Button buttonCancel;
    private Button buttonContinue;
    /**
     * Holds the expiry years offered in the year picker, filled once in onCreate.
     */
    private ArrayList<String> yearList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_form);

        try {
            // Both values arrive as JSON strings and are rebuilt with Gson; a missing extra or
            // malformed JSON lands in the catch below.
            stationShort = new Gson().fromJson(getIntent().getExtras().getString("stationShort"), StationShort.class);
            port = new Gson().fromJson(getIntent().getExtras().getString("port"), Station.Port.class);
        } catch (Exception e) {
            onBackPressed();
        }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        textViewMonth = findViewById(R.id.textViewMonth);
        textViewYear = findViewById(R.id.textViewYear);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextAddress = findViewById(R.id.editTextAddress);
        editTextZipCode = findViewById(R.id.editTextZipCode);
        editTextCardNumber = findViewById(R.id.editTextCardNumber);
        editTextCVV = findViewById(R.id.editTextCVV);
        checkBoxSaveCard = findViewById(R.id.checkBoxSaveCard);
        textViewInfo = findViewById(R.id.textViewInfo);
        buttonContinue = findViewById(R.id.buttonContinue);
        buttonCancel = findViewById(R.id.buttonCancel);

        // Pushes the custom action bar down by the status bar height so it sits below the status
        // bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getClient().create(ApiInterface.class);

        // Fills the info text with the app name and the pre-authorization amount, prefixed by the
        // configured currency symbol.
        textViewInfo.setText(String.format(getString(R.string.use_as_guest_pre_capture_info), getString(R.string.app_name), AppConfig.currencySymbol() + Utils.currencyFormat(AppConfig.PAY_AS_YOU_GO_PRE_AUTHORIZATION_AMOUNT)));
        countryCodePicker.setCountryForNameCode(AppConfig.COUNTRY_CODE);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                // When the chosen country's phone code is 506, phone input is capped at 8
                // characters; every other code gets a 10-character cap.
                if (country.getPhoneCode().equalsIgnoreCase("506")) {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }
        });

        // Adds the current year and the next 20, giving 21 entries from which the year picker
        // builds its list.
        for (int i = 0; i <= 20; i++)
            yearList.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + i));

        textViewMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen month text is copied as shown, and preAuthorizationAmount later sends
                // it unchanged as expiryMonth.
                final CharSequence[] items = getResources().getStringArray(R.array.months);
                AlertDialog.Builder builder = new AlertDialog.Builder(GuestFormActivity.this);
                builder.setTitle(getString(R.string.select_month));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        textViewMonth.setText(items[item]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        textViewYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the year list to an array because AlertDialog.Builder.setItems takes a
                // CharSequence array.
                final CharSequence[] items = yearList.toArray(new CharSequence[yearList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(GuestFormActivity.this);
                builder.setTitle(getString(R.string.select_year));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        textViewYear.setText(items[item]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(GuestFormActivity.this);
                // Checks run in order and stop at the first failure, showing one snackbar;
                // preAuthorizationAmount is called only when every check passes.
                if (editTextPhone.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_mobile));
                } else if (!Utils.isValidPhone(editTextPhone.getText().toString())) {
                    Alert.snackbarOk(view, getString(R.string.invalid_mobile));
                } else if (editTextEmail.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_email_id));
                } else if (!Utils.isValidEmail(editTextEmail.getText().toString())) {
                    Alert.snackbarOk(view, getString(R.string.enter_valid_email_id));
                } else if (editTextCardNumber.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_credit_card_number));
                } else if (editTextCardNumber.getText().length() < 12) {
                    Alert.snackbarOk(view, getString(R.string.invalid_credit_card_number));
                } else if (textViewMonth.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_month));
                } else if (textViewYear.getText().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_year));
                } else {
                    preAuthorizationAmount(GuestFormActivity.this);
                }
            }
        });

        // The filter action is this class's name, matching the action tested in broadcastReceiver;
        // onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(GuestFormActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling, so calling this from code also closes the
        // screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty device token closes the screen at once; otherwise this screen becomes
        // AppConfig.CURRENT_CONTEXT.
        if (AppConfig.DEVICE_TOKEN.length() == 0) {
            finish();
        } else {
            AppConfig.CURRENT_CONTEXT = this;
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GuestFormActivity.class.getName())) {
                try {
                    // Closes the screen only when all three match: the action extra equals
                    // PORT_STATUS_UPDATE (ignoring case), referNo matches this station's, and
                    // portId equals this port's id.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.PORT_STATUS_UPDATE) && intent.getExtras().getString("referNo").equalsIgnoreCase(stationShort.referNo) && intent.getExtras().getInt("portId") == port.id) {
                        finish();
                    }
                } catch (Exception e) {
                    // Any exception while reading the extras or comparing them, such as a missing
                    // string, also closes the screen.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared context only if it still points here, so a screen that has set it
        // since is left in place.
        if (AppConfig.CURRENT_CONTEXT == this) {
            AppConfig.CURRENT_CONTEXT = null;
        }
        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    // Pre authorize amount
    private void preAuthorizationAmount(final Context context) {
        // With no connection, no request is built and a snackbar is shown instead.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            // The request is built from the current field values at tap time; it is declared final
            // so the callback can copy its fields into Guest.
            final PreAuthorizationRequest preAuthorizationRequest = new PreAuthorizationRequest();
            preAuthorizationRequest.stationId = stationShort.stationId;
            preAuthorizationRequest.portId = port.id;
            preAuthorizationRequest.email = editTextEmail.getText().toString();
            preAuthorizationRequest.phone = editTextPhone.getText().toString();
            preAuthorizationRequest.billingAddress = editTextAddress.getText().toString();
            preAuthorizationRequest.zipCode = editTextZipCode.getText().toString();
            // The amount sent is the same configured value shown in the info text.
            preAuthorizationRequest.authorizeAmount = AppConfig.PAY_AS_YOU_GO_PRE_AUTHORIZATION_AMOUNT;
            preAuthorizationRequest.cardNo = editTextCardNumber.getText().toString();
            preAuthorizationRequest.expiryMonth = textViewMonth.getText().toString();
            // Drops the first two characters of the chosen year, so a four-digit year is sent as
            // its last two digits.
            preAuthorizationRequest.expiryYear = textViewYear.getText().toString().substring(2);
            preAuthorizationRequest.CVV = editTextCVV.getText().toString();

            // enqueue runs the call asynchronously; the progress shown above is hidden first in
            // both onResponse and onFailure.
            apiService.preAuthorizationAmount(preAuthorizationRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    // A response outside the HTTP success range shows the server-failure dialog; a
                    // successful one is then read by its status field and message.
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Status 200 is the only path that saves guest details and starts
                        // WebSocketStart; any other status is mapped by its message text.
                        if (response.body().getStatus() == 200) {
                            // Preauthorization success
                            // Set guest details
                            Guest.email = preAuthorizationRequest.email;
                            // These are assigned through the class name, so they are static and
                            // readable by later screens without passing them along.
                            Guest.mobile = preAuthorizationRequest.phone;
                            Guest.address = preAuthorizationRequest.billingAddress;
                            Guest.zipCode = preAuthorizationRequest.zipCode;
                            // Passes the station id, reference number, port id, 0, the guest's
                            // mobile number and true, then starts it.
                            new WebSocketStart(GuestFormActivity.this, stationShort.stationId, stationShort.referNo, port.id, 0, Guest.mobile, true).start();
                        } else if (response.body().getMessage().equalsIgnoreCase("Preauthorization Failed")) {
                            // Each known server message is matched ignoring case and mapped to its
                            // own localized string; only the already-registered case uses a
                            // different alert.
                            Alert.alertOkButton(context, null, getString(R.string.preauthorization_failed));
                        } else if (response.body().getMessage().equalsIgnoreCase("Invalid Station Id")) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_station_id));
                        } else if (response.body().getMessage().equalsIgnoreCase("Station Already In Use")) {
                            Alert.alertOkButton(context, null, getString(R.string.station_already_inuse));
                        } else if (response.body().getMessage().equalsIgnoreCase("Phone Number Already Registered")) {
                            // This message gets its own alert, which asks the user to log in to
                            // proceed.
                            Alert.alertGuestToLogin(context, getString(R.string.phone_number_already_registered_login_to_proceed));
                        } else if (response.body().getMessage().equalsIgnoreCase("Phone Number Already In Use")) {
                            Alert.alertOkButton(context, null, getString(R.string.phone_number_already_inuse));
                        } else if (response.body().getMessage().equalsIgnoreCase("Amount Reversed")) {
                            Alert.alertOkButton(context, null, getString(R.string.reversal_has_been_initiated));
                        } else if (response.body().getMessage().equalsIgnoreCase("Reversal Failed")) {
                            Alert.alertOkButton(context, null, getString(R.string.reversal_failed));
                        } else if (response.body().getMessage().equalsIgnoreCase("Port Reserved")) {
                            Alert.alertOkButton(context, null, getString(R.string.port_reserved));
                        } else if (response.body().getMessage().equalsIgnoreCase("Port Not Available")) {
                            Alert.alertOkButton(context, null, getString(R.string.port_not_available));
                        } else {
                            // Any message not listed above falls through to a generic error
                            // dialog.
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // A transport failure, such as no response or a parse error, is reported with
                    // a snackbar anchored on the Continue button.
                    Alert.snackbarOk(buttonContinue, getString(R.string.server_failed));
                }
            });
        } else {
            // The snackbar is anchored on the Continue button, since no other view is passed into
            // this method.
            Alert.snackbarOk(buttonContinue, getString(R.string.no_internet_connection));
        }
    }
}
