/*
 * Collects the last registration step (marital status, profession, an optional tax exemption with
 * TIN, percentage and date range, an RFID card count, and terms acceptance) and sends the shared
 * registration request to the server. onCreate wires every listener. The submit listener validates
 * the form in a fixed order and calls register(), which copies the form into
 * registerRequest.additionalInfo and enqueues a Retrofit call. The date dialog fills the date
 * texts and the startDate/endDate fields that register() reads later. On success a static dialog
 * broadcasts to close this and the other registration screens, then opens the web view with the
 * card number.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RegisterRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataStorage;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Much of the screen's state lives in view text. The RFID count is parsed back from
 * textViewRFIDCount, and the marital status choice is compared through textViewMaritalStatus's
 * text, so those texts act as the model.
 */
public class RegisterOtherInfoActivity extends AppCompatActivity {

    private TextView textViewMaritalStatus,textViewExemptionStartDate,textViewExemptionEndDate,textViewRFIDCardPrice,textViewRFIDCardQty,textViewRFIDCount,textViewTotal,textViewPrivacyPolicy,textViewShippingCost;
    private EditText editTextMaritalStatus,editTextProfession,editTextTIN,editTextExemptionPercentage;

    private CheckBox checkboxTaxExemption,checkboxPrivacy;

    private Button buttonRFIDMinus,buttonRFIDPlus,buttonSubmit;

    private ApiInterface apiService;

    /**
     * Shared object read from DataStorage in onCreate. register() writes only its additionalInfo
     * fields and then sends the whole object, so values set elsewhere travel with it.
     */
    private RegisterRequest registerRequest;

    /**
     * Set only by the date dialog's OK handler from the picked day. register() formats them only
     * when tax exemption is checked, after validation has required both date texts to be filled.
     */
    private Date startDate,endDate;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes every getString and getStringArray here resolve through
        // the context LocaleHelper returns. The marital status checks depend on this, since they
        // match displayed text against that same array.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_other_info);

        // Without a shared request there is nothing for this screen to fill, so it backs out.
        if(DataStorage.registerRequest==null){

            onBackPressed();
        }
        else {

            registerRequest = DataStorage.registerRequest;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.other_info));
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        textViewMaritalStatus =  findViewById(R.id.textViewMaritalStatus);
        textViewExemptionStartDate =  findViewById(R.id.textViewExemptionStartDate);
        textViewExemptionEndDate =  findViewById(R.id.textViewExemptionEndDate);
        textViewRFIDCardPrice =  findViewById(R.id.textViewRFIDCardPrice);
        textViewRFIDCardQty =  findViewById(R.id.textViewRFIDCardQty);
        textViewRFIDCount =  findViewById(R.id.textViewRFIDCount);
        textViewTotal =  findViewById(R.id.textViewTotal);

        editTextMaritalStatus = findViewById(R.id.editTextMaritalStatus);
        editTextProfession = findViewById(R.id.editTextProfession);
        editTextTIN = findViewById(R.id.editTextTIN);
        editTextExemptionPercentage = findViewById(R.id.editTextExemptionPercentage);

        checkboxTaxExemption = findViewById(R.id.checkboxTaxExemption);

        buttonRFIDMinus = findViewById(R.id.buttonRFIDMinus);
        buttonRFIDPlus = findViewById(R.id.buttonRFIDPlus);

        checkboxPrivacy = findViewById(R.id.checkboxPrivacy);
        textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy);

        buttonSubmit = findViewById(R.id.buttonSubmit);

        textViewShippingCost = findViewById(R.id.textViewShippingCost);

        // Retrofit service used only by register().
        apiService = ApiClient.getClient().create(ApiInterface.class);

        // Optional inputs start hidden. The marital status dialog and the tax exemption checkbox
        // reveal them.
        editTextMaritalStatus.setVisibility(View.GONE);
        editTextTIN.setVisibility(View.GONE);
        editTextExemptionPercentage.setVisibility(View.GONE);
        textViewExemptionStartDate.setVisibility(View.GONE);
        textViewExemptionEndDate.setVisibility(View.GONE);

        checkboxPrivacy.setChecked(false);

        // OR-ing the flag adds the underline while keeping the paint flags already set.
        textViewPrivacyPolicy.setPaintFlags(textViewPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the terms link in an external viewer only when online. Otherwise it shows
                // a snackbar anchored on the submit button.
                if(Utils.isOnline(RegisterOtherInfoActivity.this))
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppConfig.TERMS_URL)));
                else
                    Alert.snackbarOk(buttonSubmit,getString(R.string.no_internet_connection));
            }
        });



        textViewMaritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is read on each click, so it follows the locale of the current context.
                final CharSequence[] items = getResources().getStringArray(R.array.marital_status_list);

                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterOtherInfoActivity.this);
                builder.setTitle(getString(R.string.select_marital_status));
                builder.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int item) {

                                textViewMaritalStatus.setText(items[item].toString());
                                dialog.dismiss();

                                // Index 3 of marital_status_list is the entry that needs free
                                // text. Submit validation and register() test the same index, so
                                // the array order must stay aligned with these checks.
                                if(item==3)
                                {
                                    editTextMaritalStatus.setVisibility(View.VISIBLE);
                                }
                                else {

                                    editTextMaritalStatus.setVisibility(View.GONE);
                                }

                            }
                        }).show();
            }
        });


        // Shows or hides the four exemption inputs together. Unchecking only hides them: their
        // text stays, and register() still copies the TIN text.
        checkboxTaxExemption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    editTextTIN.setVisibility(View.VISIBLE);
                    editTextExemptionPercentage.setVisibility(View.VISIBLE);
                    textViewExemptionStartDate.setVisibility(View.VISIBLE);
                    textViewExemptionEndDate.setVisibility(View.VISIBLE);
                }
                else {

                    editTextTIN.setVisibility(View.GONE);
                    editTextExemptionPercentage.setVisibility(View.GONE);
                    textViewExemptionStartDate.setVisibility(View.GONE);
                    textViewExemptionEndDate.setVisibility(View.GONE);
                }

            }
        });


        textViewExemptionStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title passed here also tells datePicker() which field the picked date
                // belongs to.
                datePicker(RegisterOtherInfoActivity.this,getString(R.string.exemption_start_date));
            }
        });


        textViewExemptionEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePicker(RegisterOtherInfoActivity.this,getString(R.string.exemption_end_date));
            }
        });



        // Both buttons route through RFIDCounter, which clamps the count and refreshes the totals.
        buttonRFIDMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RFIDCounter("-");
            }
        });


        buttonRFIDPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RFIDCounter("+");
            }
        });


        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyBoard(RegisterOtherInfoActivity.this);

                // Stays false unless every check in the chain below passes. Each failing branch
                // shows a snackbar for the first problem only.
                Boolean checkValidation = false;

                float exonerationPercentage = 0;
                // Empty or non-numeric text leaves the value at 0, which the exemption check below
                // rejects when the checkbox is on.
                try {

                    exonerationPercentage = Float.valueOf(editTextExemptionPercentage.getText().toString());
                }
                catch (Exception ex) {

                }

                String[] maritalStatusArray = getResources().getStringArray(R.array.marital_status_list);


                // Checks run in order: a status must be chosen, the free-text status (index 3)
                // needs at least two characters, and the profession needs at least two characters.
                if(textViewMaritalStatus.getText().toString().length()==0)
                    Alert.snackbarOk(view,getString(R.string.select_marital_status));
                else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatusArray[3]) && editTextMaritalStatus.getText().toString().length()<2)
                    Alert.snackbarOk(view,getString(R.string.invalid_marital_status));
                else if(editTextProfession.getText().toString().length()<2)
                    Alert.snackbarOk(view,getString(R.string.invalid_profession));
                else if(checkboxTaxExemption.isChecked())
                {

                    if(editTextTIN.getText().toString().length()<1)
                        Alert.snackbarOk(view,getString(R.string.invalid_TIN));
                    else if(exonerationPercentage==0 || exonerationPercentage>13)
                        Alert.snackbarOk(view,getString(R.string.invalid_exonerated_percentage));
                    else if(textViewExemptionStartDate.getText().toString().length()==0)
                        Alert.snackbarOk(view,getString(R.string.invalid_exception_start_date));
                    else if(textViewExemptionEndDate.getText().toString().length()==0)
                        Alert.snackbarOk(view,getString(R.string.invalid_exception_end_date));
                    else if(!checkboxPrivacy.isChecked())
                        Alert.snackbarOk(view,getString(R.string.please_accept_terms_and_conditions));
                    else
                        checkValidation = true;

                }
                else if(!checkboxPrivacy.isChecked())
                    Alert.snackbarOk(view,getString(R.string.please_accept_terms_and_conditions));
                else
                    checkValidation = true;


                // register() runs only after every check passes.
                if(checkValidation)
                    register(RegisterOtherInfoActivity.this);

            }
        });


        // The initial call raises the count from the layout's starting text by one, capped at the
        // limit, and recomputes the price views.
        RFIDCounter("+");
        RFIDTotal();



        // The action filter is this class's name, which matches one of the broadcasts sent by
        // alertRegistrationSuccess. onDestroy unregisters it.
        registerReceiver(broadcastReceiver,new IntentFilter(RegisterOtherInfoActivity.class.getName()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. Only the up arrow is acted on, and it is treated as back.
        super.onOptionsItemSelected(item);

        if(item.getItemId()== android.R.id.home) {

            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // finish() after super ensures the activity closes, not just the back navigation.
        super.onBackPressed();
        finish();
    }

    /**
     * Closes this screen when the success dialog broadcasts this class's name.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(RegisterOtherInfoActivity.class.getName()))
                finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered. The exception is
        // swallowed so destruction completes.
        try {unregisterReceiver(broadcastReceiver); }catch(Exception ex) { }
    }

    /**
     * Shows a date dialog; OK formats the pick as dd/MM/yyyy and stores it in the start or end
     * field, chosen by comparing title with the exemption_start_date string. The start date is
     * always taken. An end date is taken only if Utils.startAndEndDateValidation accepts it
     * against the current start text.
     */
    private void datePicker(Context context, String title){

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_date_picker, null, false);

        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        // Hides the calendar so only the picker's own fields are shown.
        datePicker.setCalendarViewShown(false);



        new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // getMonth is zero-based, hence +1. Both parts are padded to two digits:
                        // month 2 and day 5 become "03" and "05", giving "05/03/" followed by the
                        // year.
                        String m = String.valueOf(datePicker.getMonth()+1);
                        String d = String.valueOf(datePicker.getDayOfMonth());
                        String y = String.valueOf(datePicker.getYear());

                        if(Integer.valueOf(m)<10)
                            m = "0"+Integer.valueOf(m);

                        if(Integer.valueOf(d)<10)
                            d = "0"+Integer.valueOf(d);

                        // getInstance starts at the current moment, and set() replaces only year,
                        // month and day. The stored Date therefore keeps the current time of day.
                        Calendar cal = Calendar.getInstance();
                        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());



                        // Chooses the field by matching the title, so callers must pass exactly
                        // one of these two strings.
                        if(title.equalsIgnoreCase(getString(R.string.exemption_start_date)))
                        {

                            textViewExemptionStartDate.setText(d+"/"+m+"/"+y);
                            startDate = cal.getTime();
                            // An end date before the new start date is cleared, to be picked again.
                            if(!Utils.startAndEndDateValidation("dd/MM/yyyy",textViewExemptionStartDate.getText().toString(),textViewExemptionEndDate.getText().toString()))
                                textViewExemptionEndDate.setText("");

                        }
                        else {


                            String endDateText = (d+"/"+m+"/"+y);

                            // An end date the validation rejects is not stored. If no start date
                            // exists yet, the user is asked for that first; otherwise the end date
                            // itself is reported invalid.
                            if(Utils.startAndEndDateValidation("dd/MM/yyyy",textViewExemptionStartDate.getText().toString(),endDateText))
                            {

                                textViewExemptionEndDate.setText(d+"/"+m+"/"+y);

                                endDate = cal.getTime();


                            }else if(textViewExemptionStartDate.getText().toString().length()==0)
                                Alert.snackbarOk(textViewExemptionEndDate,getString(R.string.invalid_exception_start_date));
                            else
                                Alert.snackbarOk(textViewExemptionEndDate,getString(R.string.invalid_exception_end_date));


                        }

                        // Dismisses the dialog after either field is updated or a snackbar is
                        // shown.
                        dialog.cancel();

                    }
                }).show();

    }

    /**
     * Moves the count in textViewRFIDCount by one, keeping it between 1 and
     * AppConfig.RFID_FOB_LIMIT_PER_ORDER, then refreshes the price views. Any operationType other
     * than "+" (case-insensitive) is treated as a decrement.
     */
    private void RFIDCounter(String operationType)
    {

        // At the limit, "+" only shows the maximum-cards toast and returns early, so totals are
        // not recomputed.
        if(Integer.valueOf(textViewRFIDCount.getText().toString())==AppConfig.RFID_FOB_LIMIT_PER_ORDER && operationType.equalsIgnoreCase("+"))
        {
            Toast.makeText(getApplicationContext(),String.format(getString(R.string.you_can_apply_max_n_cards),AppConfig.RFID_FOB_LIMIT_PER_ORDER),Toast.LENGTH_SHORT).show();
            return;
        }


        int qty = Integer.valueOf(textViewRFIDCount.getText().toString());

        if(operationType.equalsIgnoreCase("+"))
        {
            if(qty<AppConfig.RFID_FOB_LIMIT_PER_ORDER)
                textViewRFIDCount.setText(String.valueOf(qty + 1));
            else
                Toast.makeText(getApplicationContext(),String.format(getString(R.string.you_can_apply_max_n_cards),AppConfig.RFID_FOB_LIMIT_PER_ORDER),Toast.LENGTH_SHORT).show();

        }
        else
        {
            // The count never goes below 1; "-" at 1 changes nothing but still refreshes totals.
            if(qty>1)
                textViewRFIDCount.setText(String.valueOf(qty - 1));
        }

        RFIDTotal();
    }

    /**
     * Recomputes the shipping, unit price and total views from the current count text.
     */
    private void RFIDTotal(){

        int qty = Integer.valueOf(textViewRFIDCount.getText().toString());

        // Shipping shows zero first and is replaced only when extra cards are ordered.
        double shippingCost = 0;

        textViewShippingCost.setText(AppConfig.currencySymbol()+Utils.currencyFormat(shippingCost));


        // The first card is free; each extra card is charged and adds shipping
        double total = 0;
        // With a count of 3, total is RFID_PRICE × 2 and shipping is RFID_SHIPPING_COST. With a
        // count of 1, both stay 0. Shipping is shown in its own view and is not added to the
        // total.
        if(qty>1) {
            total = AppConfig.RFID_PRICE * (qty - 1);
            shippingCost = AppConfig.RFID_SHIPPING_COST;
            textViewShippingCost.setText(AppConfig.currencySymbol()+Utils.currencyFormat(shippingCost));
        }

        textViewRFIDCardPrice.setText(AppConfig.currencySymbol()+Utils.currencyFormat(AppConfig.RFID_PRICE));
        textViewTotal.setText(AppConfig.currencySymbol()+Utils.currencyFormat(total));


    }

    /**
     * Copies the validated form into registerRequest.additionalInfo and sends it asynchronously
     * when online. The progress indicator shown here is hidden in both the response and failure
     * callbacks.
     */
    private void register(Context context) {

        if (Utils.isOnline(context)) {

            Alert.showProgress(context);

            String exonerationStartDate = "";
            String exonerationEndDate = "";

            if(checkboxTaxExemption.isChecked()) {

                // Each picked Date is formatted with DATE_FORMAT_LOCAL, then converted by
                // Utils.localDateToUTCDateTime into DATE_FORMAT_UTC. The start date passes false
                // and the end date passes true.
                exonerationStartDate = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(startDate), AppConfig.DATE_FORMAT_UTC, false);
                exonerationEndDate = Utils.localDateToUTCDateTime(new SimpleDateFormat(AppConfig.DATE_FORMAT_LOCAL, Locale.getDefault()).format(endDate), AppConfig.DATE_FORMAT_UTC, true);

            }

            // Re-parsed the same way as in validation; a parse failure leaves 0.
            float exonerationPercentage = 0;
            try {

                exonerationPercentage = Float.valueOf(editTextExemptionPercentage.getText().toString());
            }
            catch (Exception ex) {

            }

            String[] maritalStatusArray = getResources().getStringArray(R.array.marital_status_list);

            // Starts from the free text, then overwrites it when the displayed choice matches an
            // array entry.
            registerRequest.additionalInfo.maritalStatus = editTextMaritalStatus.getText().toString();

            // Entries 0 to 2 map to fixed English values whatever language is on screen. Entry 3
            // sends the trimmed free text.
            if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatusArray[0]))
                registerRequest.additionalInfo.maritalStatus = "Married";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatusArray[1]))
                registerRequest.additionalInfo.maritalStatus = "Single";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatusArray[2]))
                registerRequest.additionalInfo.maritalStatus = "Divorced";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatusArray[3]))
                registerRequest.additionalInfo.maritalStatus = Utils.leftRightTrim(editTextMaritalStatus.getText().toString());


            registerRequest.additionalInfo.profession = Utils.leftRightTrim(editTextProfession.getText().toString());
            registerRequest.additionalInfo.taxExemption = checkboxTaxExemption.isChecked();
            registerRequest.additionalInfo.taxId = editTextTIN.getText().toString();
            registerRequest.additionalInfo.exonerationPercentage = exonerationPercentage;
            registerRequest.additionalInfo.exonerationStartDate = exonerationStartDate;
            registerRequest.additionalInfo.exonerationEndDate = exonerationEndDate;
            // The count is parsed from the text view, the same place RFIDCounter keeps it.
            registerRequest.additionalInfo.noOfRFID = Integer.valueOf(textViewRFIDCount.getText().toString());
            // Dashes are stripped from the stored card number before sending. This same stripped
            // value is later passed to the success dialog as the identification.
            registerRequest.additionalInfo.cardNumber = registerRequest.additionalInfo.cardNumber.replace("-", "");


            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // dialogs directly.
            apiService.register(registerRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {


                    Alert.hideProgress();

                    if (response.isSuccessful()) {

                        Utils.printResponseTime(response);

                        // A body status of 200 means success. Otherwise the body message is
                        // matched case-insensitively against fixed server messages, each mapped to
                        // a localized alert. Unmatched messages fall to a generic error.
                        if (response.body().getStatus() == 200) {

                            alertRegistrationSuccess(context,null, getString(R.string.to_complete_registration_add_card), registerRequest.additionalInfo.cardNumber);

                        } else if (response.body().getMessage().equalsIgnoreCase("Invalid parameter Username")) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_username));
                        } else if (response.body().getMessage().equalsIgnoreCase("Username Already Exists")) {
                            Alert.alertOkButton(context, null, getString(R.string.username_already_exists));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Phone Number Already Exists")) {
                            Alert.alertOkButton(context, null, getString(R.string.mobile_already_exist));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Email Already Exists")) {
                            Alert.alertOkButton(context, null, getString(R.string.email_already_exist));
                        } else if (response.body().getMessage().equalsIgnoreCase("Invalid parameter mobile")) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_mobile));
                        }else if (response.body().getMessage().equalsIgnoreCase("Invalid parameter firstName")) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_first_name));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Invalid parameter lastName")) {
                            Alert.alertOkButton(context, null, getString(R.string.invalid_last_name));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Payment Failed")) {
                            Alert.alertOkButton(context, null, getString(R.string.payment_failed));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("The email is already registered in SAR, client NOT registered") ||response.body().getMessage().equalsIgnoreCase("Username already existing in SAR, client NOT registered"))
                        {
                            Alert.alertOkButton(context, null, getString(R.string.email_already_registered_in_SAR_client_not_registered));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Identification already existing in SAR, client Not registered"))
                        {
                            Alert.alertOkButton(context, null, getString(R.string.identification_already_existing_in_SAR_client_not_registered));
                        }
                        else if (response.body().getMessage().equalsIgnoreCase("Internal SAR error")) {
                            Alert.alertOkButton(context, null, getString(R.string.internal_SAR_error));
                        }

                        else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }


                    } else {

                        // A non-2xx HTTP response gets the generic server failure alert.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }

                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {

                    // Network or parsing failure: the message is logged, and a snackbar replaces
                    // the alert used for HTTP errors.
                    Log.d("ServerFailed", String.valueOf(t.getMessage()));

                    Alert.hideProgress();
                    Alert.snackbarOk(buttonSubmit,getString(R.string.server_failed));
                }
            });


        } else
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
    }

    /**
     * Shows a non-cancelable success dialog whose OK closes the registration screens and opens the
     * web view with the identification and action "register". It is static, so it uses only the
     * context it is given.
     */
    public static void alertRegistrationSuccess(final Context context, String title, String message, final String identification){

        // Any exception while building or showing the dialog is swallowed, so in that case nothing
        // is shown and no screens are closed.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if(title!=null)
                alertDialog.setTitle(title);

            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            // The broadcasts go out before the web view starts. Each registration
                            // screen that registered for its class name finishes itself, leaving
                            // the new activity on top.
                            context.sendBroadcast(new Intent(RegisterActivity.class.getName()));
                            context.sendBroadcast(new Intent(RegisterBillingInfoActivity.class.getName()));
                            context.sendBroadcast(new Intent(RegisterOtherInfoActivity.class.getName()));
                            context.startActivity(new Intent(context,ArkkSoftWebViewActivity.class)
                                    .putExtra("identification",identification)
                                    .putExtra("action","register"));


                        }
                    }).show();
        }
        catch (Exception ex){}
    }



}
