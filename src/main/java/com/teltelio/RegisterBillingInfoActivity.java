/*
 * Collects the billing address and identification details for one step of a multi-screen
 * registration, then hands them to the next screen. onCreate takes the RegisterRequest left in
 * DataStorage by the earlier step, wires every field and loads the province list. Picking a
 * province fetches its cantons, and picking a canton fetches its districts, all through
 * getProvinceCantonOrDistrict, which refills paired name and Data lists that the pick dialogs read
 * by index. For the configured home country these three levels are chosen from server lists; for
 * any other country they are typed in. The Continue button validates the fields in a fixed order,
 * writes them into the request, stores it back in DataStorage and starts
 * RegisterOtherInfoActivity.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.CantonOrDistrictListResponse;
import com.teltelio.API.CantonOrDistrictListResponse.Data;
import com.teltelio.API.RegisterRequest;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataStorage;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.MaskWatcher;
import com.teltelio.Utils.Utils;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen whose state lives in its views and in the list fields below; nothing is saved across
 * recreation except what the Continue button writes to DataStorage.
 */
public class RegisterBillingInfoActivity extends AppCompatActivity {

    private CountryPicker countryPicker;
    /**
     * Province, canton and district each have a TextView that opens a pick dialog for the home
     * country and an EditText for free entry elsewhere. Only one of each pair is visible, but
     * validation and the request always read the EditText, so dialog picks write to both.
     */
    private TextView  textViewCountry, textViewProvince, textViewCanton, textViewDistrict,textViewIDType;
    private EditText editTextProvince, editTextCanton, editTextDistrict, editTextOtherSign, editTextZipCode;
    private TextView textViewDistributionCompany;
    private EditText editTextIDNumber;
    private EditText editTextNISENumber;
    private EditText editTextIDNumberOther;
    private EditText editTextInvoiceEmail;
    private CheckBox checkboxRequiredDigitalInvoice;
    /**
     * Input mask currently attached to editTextIDNumber. It is replaced whenever the ID type
     * changes, so the old instance must be removed from the field before the new one is added.
     */
    private MaskWatcher maskWatcher;
    private Button buttonContinue;
    private ApiInterface apiService;

    /**
     * Server records and their display names are kept in parallel lists filled in the same loop. A
     * dialog index into a name list therefore picks the matching Data, and its id, from the data
     * list at the same position.
     */
    private ArrayList<Data> provinceDataList = new ArrayList<>();
    private ArrayList<Data> cantonDataList = new ArrayList<>();
    private ArrayList<Data> districtDataList = new ArrayList<>();
    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<String> cantonList = new ArrayList<>();
    private ArrayList<String> districtList = new ArrayList<>();
    /**
     * Position of the chosen entry in R.array.id_type. It is 0 until the user picks one, and it
     * selects the mask, the validation rules and the fixed cardType label sent in the request.
     */
    private int idTypePosition = 0;

    /**
     * Closes this screen when a broadcast arrives whose action is this class's full name. It is
     * registered at the end of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(RegisterBillingInfoActivity.class.getName()))
            {
                finish();
            }
        }
    };

    /**
     * Request object shared between registration screens through DataStorage. This screen fills
     * only its address and additionalInfo parts.
     */
    private RegisterRequest registerRequest;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources and strings load in the app's
        // chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_billing_info);

        // With no request from the earlier step there is nothing to fill in, so the screen backs
        // out instead of keeping a request.
        if(DataStorage.registerRequest==null)
        {
            onBackPressed();
        }
        else
        {
            registerRequest = DataStorage.registerRequest;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.billing_info));
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        textViewCountry = findViewById(R.id.textViewCountry);

        textViewProvince = findViewById(R.id.textViewProvince);
        textViewCanton = findViewById(R.id.textViewCanton);
        textViewDistrict = findViewById(R.id.textViewDistrict);
        textViewIDType = findViewById(R.id.textViewIDType);

        editTextProvince = findViewById(R.id.editTextProvince);
        editTextCanton = findViewById(R.id.editTextCanton);
        editTextDistrict = findViewById(R.id.editTextDistrict);

        textViewDistributionCompany = findViewById(R.id.textViewDistributionCompany);


        editTextOtherSign = findViewById(R.id.editTextOtherSign);
        editTextZipCode = findViewById(R.id.editTextZipCode);

        editTextIDNumber = findViewById(R.id.editTextIDNumber);
        editTextIDNumberOther = findViewById(R.id.editTextIDNumberOther);
        editTextNISENumber = findViewById(R.id.editTextNISENumber);
        editTextInvoiceEmail = findViewById(R.id.editTextInvoiceEmail);
        checkboxRequiredDigitalInvoice = findViewById(R.id.checkboxRequiredDigitalInvoice);
        buttonContinue = findViewById(R.id.buttonContinue);

        // Retrofit service used by getProvinceCantonOrDistrict for the province, canton and
        // district lookups.
        apiService = ApiClient.getClient().create(ApiInterface.class);

        // Starts on the home country, so the picker TextViews stay visible and the free-text
        // EditTexts are hidden. The Other ID field also stays hidden until that ID type is picked.
        textViewCountry.setText(AppConfig.COUNTRY_NAME);
        editTextProvince.setVisibility(View.GONE);
        editTextCanton.setVisibility(View.GONE);
        editTextDistrict.setVisibility(View.GONE);
        editTextIDNumberOther.setVisibility(View.GONE);

        // Digital invoicing is on by default, so the invoice email is required unless the user
        // unchecks the box or picks ID type 4.
        checkboxRequiredDigitalInvoice.setChecked(true);

        // Mask used before any ID type has been picked: twelve digit places and no dashes.
        maskWatcher = new MaskWatcher("############");
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();

                // A new country invalidates any province, canton or district already picked or
                // typed, so both views of each level are emptied.
                if(textViewProvince.getText().toString().length()>0 || editTextProvince.getText().toString().length()>0)
                {
                    textViewProvince.setText("");
                    editTextProvince.setText("");
                }
                if(textViewCanton.getText().toString().length()>0 || editTextCanton.getText().toString().length()>0)
                {
                    textViewCanton.setText("");
                    editTextCanton.setText("");
                }
                if(textViewDistrict.getText().toString().length()>0 || editTextDistrict.getText().toString().length()>0)
                {
                    textViewDistrict.setText("");
                    editTextDistrict.setText("");
                }

                // Home country: the three levels become dialog pickers, and the NISE number and
                // distribution company fields are shown. Any other country gets the free-text
                // fields, and those two fields are hidden.
                if (name.equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                {
                    textViewProvince.setText("");
                    editTextProvince.setText("");
                    textViewCanton.setText("");
                    editTextCanton.setText("");
                    textViewDistrict.setText("");
                    editTextDistrict.setText("");

                    editTextNISENumber.setVisibility(View.VISIBLE);
                    textViewDistributionCompany.setVisibility(View.VISIBLE);

                    textViewProvince.setVisibility(View.VISIBLE);
                    editTextProvince.setVisibility(View.GONE);
                    textViewCanton.setVisibility(View.VISIBLE);
                    editTextCanton.setVisibility(View.GONE);
                    textViewDistrict.setVisibility(View.VISIBLE);
                    editTextDistrict.setVisibility(View.GONE);
                }
                else
                {
                    editTextNISENumber.setVisibility(View.GONE);
                    textViewDistributionCompany.setVisibility(View.GONE);

                    textViewProvince.setVisibility(View.GONE);
                    editTextProvince.setVisibility(View.VISIBLE);
                    textViewCanton.setVisibility(View.GONE);
                    editTextCanton.setVisibility(View.VISIBLE);
                    textViewDistrict.setVisibility(View.GONE);
                    editTextDistrict.setVisibility(View.VISIBLE);
                }
                // The province list is reloaded after every country change, whichever country was
                // chosen. The id 0 is not used by the province request.
                getProvinceCantonOrDistrict(RegisterBillingInfoActivity.this,"Province",0);
            }
        });

        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        textViewProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only for the home country, since for other countries this
                // TextView is hidden and the EditText is used instead.
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {

                    final CharSequence[] items = provinceList.toArray(new CharSequence[provinceList.size()]);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterBillingInfoActivity.this);
                    alertDialog.setTitle(getString(R.string.select_province));
                    alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // Re-picking the current province does nothing, which keeps the canton
                            // and district already chosen under it.
                            if (!textViewProvince.getText().toString().equalsIgnoreCase(items[item].toString())) {

                                textViewCanton.setText("");
                                editTextCanton.setText("");
                                textViewDistrict.setText("");
                                editTextDistrict.setText("");
                                // Emptying the child lists makes the canton and district taps show
                                // a prompt until the new canton list arrives.
                                cantonList.clear();
                                districtList.clear();

                                textViewProvince.setText(items[item]);
                                editTextProvince.setText(items[item]);
                                // Safe to index provinceDataList with the dialog position, because
                                // items was built from provinceList and both lists were filled in
                                // the same order.
                                getProvinceCantonOrDistrict(RegisterBillingInfoActivity.this,"Canton",provinceDataList.get(item).getId());
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        textViewCanton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                    // An empty canton list means no province has been picked yet, or its cantons
                    // have not loaded or came back empty. In that case the user is told to pick a
                    // province.
                    if (cantonList.size() > 0) {
                        final CharSequence[] items = cantonList.toArray(new CharSequence[cantonList.size()]);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterBillingInfoActivity.this);
                        alertDialog.setTitle(getString(R.string.select_canton));
                        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                // Only a different canton clears the district and fetches a new
                                // district list for the chosen canton's id.
                                if (!textViewCanton.getText().toString().equalsIgnoreCase(items[item].toString())) {
                                    textViewDistrict.setText("");
                                    editTextDistrict.setText("");
                                    districtList.clear();

                                    textViewCanton.setText(items[item]);
                                    editTextCanton.setText(items[item]);

                                    getProvinceCantonOrDistrict(RegisterBillingInfoActivity.this,"District",cantonDataList.get(item).getId());
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        Alert.snackbarOk(v, getString(R.string.select_province));
                    }
                }
            }
        });

        textViewDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {

                    // An empty district list means no canton has been picked or its districts have
                    // not loaded, so the user is prompted to pick a canton.
                    if (districtList.size() > 0) {

                        final CharSequence[] items = districtList.toArray(new CharSequence[districtList.size()]);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterBillingInfoActivity.this);
                        alertDialog.setTitle(getString(R.string.select_district));
                        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                if (!textViewDistrict.getText().toString().equalsIgnoreCase(items[item].toString())) {
                                    textViewDistrict.setText(items[item]);
                                    editTextDistrict.setText(items[item]);
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        Alert.snackbarOk(v, getString(R.string.select_canton));
                    }
                }
            }
        });

        textViewIDType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ID types come from a resource array. Positions 0 to 4 are handled below, and
                // their order must match the cardType labels set when Continue is pressed.
                final CharSequence[] items =getResources().getStringArray(R.array.id_type);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterBillingInfoActivity.this);
                alertDialog.setTitle(getString(R.string.select_id_type));
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        idTypePosition = item;
                        textViewIDType.setText(items[item].toString());
                        dialog.dismiss();

                        // Position 4, sent as the "Other" card type, turns off and hides digital
                        // invoicing and its email. Every other type turns it back on and shows the
                        // email field.
                        if(item==4)
                        {
                            checkboxRequiredDigitalInvoice.setChecked(false);
                            checkboxRequiredDigitalInvoice.setVisibility(View.GONE);
                            editTextInvoiceEmail.setVisibility(View.GONE);
                        }
                        else
                        {
                            checkboxRequiredDigitalInvoice.setChecked(true);
                            checkboxRequiredDigitalInvoice.setVisibility(View.VISIBLE);
                            editTextInvoiceEmail.setVisibility(View.VISIBLE);
                        }


                        editTextIDNumber.setVisibility(View.GONE);
                        editTextIDNumberOther.setVisibility(View.GONE);

                        // The old mask must be detached before a new one is made, or the field
                        // would keep formatting text with the previous pattern.
                        editTextIDNumber.removeTextChangedListener(maskWatcher);

                        // Type 0 mask "#-####-####" has 11 characters: nine digit places and two
                        // dashes. This matches the LengthFilter of 11 and the nine-digit message
                        // shown on Continue.
                        if (item == 0) {
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                            editTextIDNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                            maskWatcher = new MaskWatcher("#-####-####");
                            editTextIDNumber.setVisibility(View.VISIBLE);
                        }
                        else if (item == 1 || item == 2)
                        {
                            // Types 1 and 2 share "#-###-######": 12 characters, ten digit places
                            // and two dashes. The key listener allows digits and dashes only.
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                            editTextIDNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
                            maskWatcher = new MaskWatcher("#-###-######");
                            editTextIDNumber.setVisibility(View.VISIBLE);

                        }
                        else if (item == 3)
                        {
                            // Type 3 accepts only digits, up to 12, with no dash allowed by the
                            // key listener or the mask.
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                            editTextIDNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
                            maskWatcher = new MaskWatcher("############");
                            editTextIDNumber.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Any other position, including 4, uses the separate free-text field.
                            // That field has no mask and is checked by
                            // Utils.isValidOtherCardNumber.
                            editTextIDNumberOther.setVisibility(View.VISIBLE);
                        }

                        // A number typed for the previous type would not fit the new length limit
                        // or mask, so both ID fields are emptied.
                        try
                        {
                            editTextIDNumber.setText("");
                            editTextIDNumberOther.setText("");
                        }
                        catch (Exception e)
                        {

                        }
                        // The mask is attached only after clearing, so the reset itself is not run
                        // through the new watcher.
                        editTextIDNumber.addTextChangedListener(maskWatcher);
                    }
                }).show();
            }
        });

        textViewDistributionCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen label is stored only as the TextView's text and sent as it is, with
                // no index kept.
                final CharSequence[] items =getResources().getStringArray(R.array.distribution_company);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterBillingInfoActivity.this);
                alertDialog.setTitle(getString(R.string.distribution_company));
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        textViewDistributionCompany.setText(items[item]);
                        dialog.dismiss();

                    }
                }).show();
            }
        });

        // Keeps the invoice email visible exactly while the box is checked, including when the ID
        // type dialog changes the box.
        checkboxRequiredDigitalInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    editTextInvoiceEmail.setVisibility(View.VISIBLE);
                }
                else
                {
                    editTextInvoiceEmail.setVisibility(View.GONE);
                }
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks run top to bottom and stop at the first failure, each showing one
                // snackbar. Only when every check passes is the request filled and the next screen
                // started.
                Utils.hideKeyBoard(RegisterBillingInfoActivity.this);

                if(textViewCountry.getText().toString().length()==0)
                {
                    Alert.snackbarOk(v,getString(R.string.select_country));
                }
                else if(editTextProvince.getText().toString().length()==0)
                {
                    if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                    {
                        Alert.snackbarOk(v,getString(R.string.select_province));
                    }
                    else
                    {
                        Alert.snackbarOk(v,getString(R.string.enter_province));
                    }
                }
                else if(editTextProvince.getText().toString().length()<2)
                {
                    Alert.snackbarOk(v,getString(R.string.invalid_province));
                }
                else if(editTextCanton.getText().toString().length()==0)
                {
                    if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                    {
                        Alert.snackbarOk(v,getString(R.string.select_canton));
                    }
                    else
                    {
                        Alert.snackbarOk(v,getString(R.string.enter_canton));
                    }
                }
                else if(editTextCanton.getText().toString().length()<2)
                {
                    Alert.snackbarOk(v,getString(R.string.invalid_canton));
                }
                else if(editTextDistrict.getText().toString().length()==0)
                {
                    if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                    {
                        Alert.snackbarOk(v,getString(R.string.select_district));
                    }
                    else
                    {
                        Alert.snackbarOk(v,getString(R.string.enter_district));
                    }

                }
                else if(editTextDistrict.getText().toString().length()<2)
                {
                    Alert.snackbarOk(v,getString(R.string.invalid_district));
                }
                else if(editTextOtherSign.getText().toString().length()<2)
                {
                    Alert.snackbarOk(v,getString(R.string.invalid_other_sign));
                }
                else if(editTextZipCode.getText().toString().length()>0 && editTextZipCode.getText().toString().length()<5)
                {
                    Alert.snackbarOk(v,getString(R.string.enter_valid_zipcode));
                }
                else if(textViewIDType.getText().toString().length()==0)
                {
                    Alert.snackbarOk(v,getString(R.string.select_id_type_));
                }
                else if (idTypePosition == 0 && editTextIDNumber.getText().toString().length() < 11)
                {
                    Alert.snackbarOk(v, String.format(getString(R.string.id_number_sould_be_n_digits), 9));
                }
                else if (idTypePosition == 0 && Utils.isStartWith(editTextIDNumber.getText().toString(), "0", null) )
                {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_id_number));
                }
                else if (idTypePosition == 1  && editTextIDNumber.getText().toString().length() < 12)
                {
                    Alert.snackbarOk(v, String.format(getString(R.string.id_number_sould_be_n_digits),10));
                }
                else if (idTypePosition == 1 && !Utils.isStartWith(editTextIDNumber.getText().toString(), "4", "2"))
                {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_id_number));
                }
                else if (idTypePosition == 2  && editTextIDNumber.getText().toString().length() < 12)
                {
                    Alert.snackbarOk(v, String.format(getString(R.string.id_number_sould_be_n_digits),10));
                }
                else if (idTypePosition == 2 && !Utils.isStartWith(editTextIDNumber.getText().toString(), "3", null))
                {
                    Alert.snackbarOk(v, getString(R.string.enter_valid_id_number));
                }
                else if (idTypePosition == 3  && editTextIDNumber.getText().toString().length() < 12)
                {
                    Alert.snackbarOk(v, String.format(getString(R.string.id_number_sould_be_n_digits),12));
                }
                else if (idTypePosition == 4  && editTextIDNumberOther.getText().toString().length() < 1)
                {
                    Alert.snackbarOk(v, String.format(getString(R.string.id_number_sould_be_between_minimum_n_characters),1));
                }
                else if (idTypePosition == 4  && !Utils.isValidOtherCardNumber(editTextIDNumberOther.getText().toString()))
                {
                    Alert.snackbarOk(v, getString(R.string.invalid_id_number));
                }
                else if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME) && textViewDistributionCompany.getText().toString().length()==0)
                {
                    Alert.snackbarOk(v,getString(R.string.select_distribution_company));
                }
                else if(idTypePosition==1 && !checkboxRequiredDigitalInvoice.isChecked())
                {
                    Alert.snackbarOk(v,getString(R.string.required_digital_invoice));
                }
                else if(idTypePosition==2 && !checkboxRequiredDigitalInvoice.isChecked())
                {
                    Alert.snackbarOk(v,getString(R.string.required_digital_invoice));
                }
                else if(checkboxRequiredDigitalInvoice.isChecked() && !Utils.isValidEmail(editTextInvoiceEmail.getText().toString()))
                {
                    Alert.snackbarOk(v,getString(R.string.enter_valid_email_id));
                }
                else
                {
                    // For other countries the hidden NISE and distribution company fields are
                    // emptied, so values picked while the home country was selected are not left
                    // behind.
                    if(!textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                    {
                        editTextNISENumber.setText("");
                        textViewDistributionCompany.setText("");
                    }

                    // Mapping of fields to the request: the other-sign line goes to addressLine1,
                    // canton to city and province to state. Values are trimmed with
                    // Utils.leftRightTrim.
                    registerRequest.address.addressLine1 = Utils.leftRightTrim(editTextOtherSign.getText().toString());
                    registerRequest.address.district = Utils.leftRightTrim(editTextDistrict.getText().toString());
                    registerRequest.address.city=Utils.leftRightTrim(editTextCanton.getText().toString());
                    registerRequest.address.state=Utils.leftRightTrim(editTextProvince.getText().toString());
                    registerRequest.address.country=Utils.leftRightTrim(textViewCountry.getText().toString());

                    registerRequest.address.zipCode=Utils.leftRightTrim(editTextZipCode.getText().toString());

                    // The displayed label and the masked number are set first. For positions 0 to
                    // 4 the label is then replaced by a fixed English card type, and type 4 takes
                    // its number from the Other field.
                    registerRequest.additionalInfo.cardType=textViewIDType.getText().toString();
                    registerRequest.additionalInfo.cardNumber=editTextIDNumber.getText().toString();
                    if (idTypePosition == 0) {
                        registerRequest.additionalInfo.cardType = "Physical ID";
                    } else if (idTypePosition == 1) {
                        registerRequest.additionalInfo.cardType = "State Institution";
                    } else if (idTypePosition == 2) {
                        registerRequest.additionalInfo.cardType = "Legal ID";
                    } else if (idTypePosition == 3) {
                        registerRequest.additionalInfo.cardType = "DIMEX";
                    }  else if (idTypePosition == 4) {
                        registerRequest.additionalInfo.cardType = "Other";
                        registerRequest.additionalInfo.cardNumber=editTextIDNumberOther.getText().toString();
                    }

                    // The shared request may already hold values from an earlier pass through this
                    // screen, so the optional fields are reset before being filled again.
                    registerRequest.additionalInfo.invoiceEmail="";
                    if(checkboxRequiredDigitalInvoice.isChecked())
                    {
                        registerRequest.additionalInfo.invoiceEmail=editTextInvoiceEmail.getText().toString();
                    }


                    // NISE number and distribution company are sent only for the home country and
                    // stay empty otherwise.
                    registerRequest.additionalInfo.niseNumber="";
                    registerRequest.additionalInfo.distributionCompany="";

                    if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME))
                    {
                        registerRequest.additionalInfo.niseNumber=editTextNISENumber.getText().toString();
                        registerRequest.additionalInfo.distributionCompany=textViewDistributionCompany.getText().toString();
                    }
                    registerRequest.additionalInfo.requiredDigitalInvoice=checkboxRequiredDigitalInvoice.isChecked();
                    // The filled request is stored back in DataStorage for the next registration
                    // screen. This screen stays open until it is closed by back navigation or by
                    // the broadcast.
                    DataStorage.registerRequest = registerRequest;
                    startActivity(new Intent(getBaseContext(),RegisterOtherInfoActivity.class));
                }
            }
        });

        // Provinces are loaded once at start for the default home country. The receiver is
        // registered last, after every view is set up.
        getProvinceCantonOrDistrict(this,"Province",0);
        registerReceiver(broadcastReceiver, new IntentFilter(RegisterBillingInfoActivity.class.getName()));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates an empty menu resource, so the action bar shows only the up arrow.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation behaves like the back button, and every item is reported as handled by
        // returning true.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, finish() closes this screen even in cases where super
        // does not.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // any exception here is ignored so onDestroy completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the provinces, the cantons of province id, or the districts of canton id, as chosen
     * by type, and refills the matching pair of lists. With no connection it only shows a snackbar
     * and leaves the lists as they were.
     */
    private void getProvinceCantonOrDistrict(final Context context, final String type, int id)
    {
        if (Utils.isOnline(this))
        {
            // The progress indicator is shown before the request and hidden in both onResponse and
            // onFailure.
            Alert.showProgress(context);

            // The province call is built as the default, so any type other than "Canton" or
            // "District" loads provinces. AppConfig.timestamp() is passed with every request.
            Call<CantonOrDistrictListResponse> call = apiService.getProvince(AppConfig.timestamp());

            if(type.equalsIgnoreCase("Canton"))
            {
                call =apiService.getCanton(id, AppConfig.timestamp());
            }
            else if(type.equalsIgnoreCase("District"))
            {
                call = apiService.getDistrict(id, AppConfig.timestamp());
            }

            // Retrofit runs these Android callbacks on the main thread, so they can touch the
            // views and lists directly.
            call.enqueue(new Callback<CantonOrDistrictListResponse>()
            {
                @Override
                public void onResponse(Call<CantonOrDistrictListResponse> call,
                                       Response<CantonOrDistrictListResponse> response)
                {
                    Alert.hideProgress();
                    if (response.isSuccessful())
                    {
                        Utils.printResponseTime(response);

                        // Lists are cleared on every HTTP success, before the body status is
                        // checked. A body status other than 200 therefore leaves that level empty,
                        // and its dialog shows the prompt.
                        if(type.equalsIgnoreCase("Province"))
                        {
                            provinceList.clear();
                            provinceDataList.clear();
                        }
                        else if(type.equalsIgnoreCase("Canton"))
                        {
                            cantonList.clear();
                            cantonDataList.clear();
                        }
                        else if(type.equalsIgnoreCase("District"))
                        {
                            districtList.clear();
                            districtDataList.clear();
                        }

                        // The body carries its own status besides the HTTP code. Only 200 counts
                        // as data, and anything else shows a generic error.
                        if (response.body().getStatus() == 200)
                        {
                            ArrayList<Data> list = response.body().getItems();

                            for (int i = 0; i < list.size(); i++)
                            {
                                if(type.equalsIgnoreCase("Province"))
                                {
                                    provinceDataList.add(list.get(i));
                                    provinceList.add(list.get(i).getName());

                                }
                                else if(type.equalsIgnoreCase("Canton"))
                                {
                                    cantonDataList.add(list.get(i));
                                    cantonList.add(list.get(i).getName());

                                }
                                else if(type.equalsIgnoreCase("District"))
                                {
                                    districtDataList.add(list.get(i));
                                    districtList.add(list.get(i).getName());

                                }
                            }

                            // An empty list for the requested level gets a record-not-found alert,
                            // so the user knows why the next dialog will not open.
                            if(type.equalsIgnoreCase("Province"))
                            {
                                if(provinceList.size()==0)
                                {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }
                            else if(type.equalsIgnoreCase("Canton"))
                            {
                                if(cantonList.size()==0)
                                {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }
                            else if(type.equalsIgnoreCase("District"))
                            {
                                if(districtList.size()==0)
                                {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }
                        }
                        else
                        {
                            Alert.alertOkButton(context, null,getString(R.string.somthing_went_wrong));
                        }
                    }
                    else
                    {
                        // Non-2xx HTTP responses leave all lists unchanged and show a
                        // server-failure alert.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<CantonOrDistrictListResponse> call, Throwable t)
                {
                    // A network or parsing failure also leaves the lists unchanged. Its snackbar
                    // is anchored on the Continue button, since no tapped view is available here.
                    Log.d("ServerFailed", String.valueOf(t.getMessage()));
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonContinue, getString(R.string.server_failed));
                }
            });
        }
        else
        {
            // With no connection nothing is requested and no progress is shown, so the related
            // picker keeps its previous list or stays empty.
            Alert.snackbarOk(buttonContinue, getString(R.string.no_internet_connection));
        }
    }
}
