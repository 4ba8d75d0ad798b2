/*
 * Shows the signed-in user's profile in an editable form, checks the input and sends it to the
 * server, updating the cached User only after the server accepts it. onCreate wires every widget,
 * starts an asynchronous fetch of the province list and then fills the form from User through
 * setData. Province, canton and district are chained: choosing a province fetches its cantons,
 * choosing a canton fetches its districts, and each choice clears the levels below it. When the
 * country equals AppConfig.COUNTRY_NAME these three come from picker dialogs backed by fetched
 * lists; for any other country they come from free-text fields. In both modes the edit texts hold
 * the values that are validated and sent, while idTypePosition and maskWatcher follow the chosen
 * ID type and drive input rules, length checks and the card type label sent.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.CantonOrDistrictListResponse;
import com.teltelio.API.EditProfileRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.Address;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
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
 * The screen closes itself in four ways shown here: a back press or the back button, a broadcast
 * whose action is this class's name, onResume finding no session, and a successful update.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Built once in onCreate from ApiClient.getAuthClient() and used both for the location lists
     * and for the profile update.
     */
    private ApiInterface apiService;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private EditText editTextFullName, editTextEmail, editTextCountryCode, editTextPhone;
    private EditText editTextProvince, editTextCanton, editTextDistrict, editTextOtherSign, editTextZipCode, editTextNISENumber, editTextInvoiceEmail;
    private EditText editTextIDNumber, editTextIDNumberOther;
    private TextView textViewCountry, textViewProvince, textViewCanton, textViewDistrict, textViewDistributionCompany;
    private TextView textViewIDType;
    private CheckBox checkboxRequiredDigitalInvoice;
    private Button buttonUpdate;
    private CountryPicker countryPicker;
    /**
     * Fetched location records, kept in the same order as their names in the matching String lists
     * below. A dialog position indexes both lists, so each pair must be filled and cleared
     * together, as getProvinceCantonOrDistrict does.
     */
    private ArrayList<CantonOrDistrictListResponse.Data> provinceDataList = new ArrayList<>();
    private ArrayList<CantonOrDistrictListResponse.Data> cantonDataList = new ArrayList<>();
    private ArrayList<CantonOrDistrictListResponse.Data> districtDataList = new ArrayList<>();
    /**
     * Names shown in the picker dialogs. The canton and district lists stay empty until a province
     * or canton is picked on this screen, because onCreate only fetches provinces.
     */
    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<String> cantonList = new ArrayList<>();
    private ArrayList<String> districtList = new ArrayList<>();
    /**
     * The watcher currently attached to editTextIDNumber. It has to be removed before this field
     * is replaced, so that only one watcher stays on the field.
     */
    private MaskWatcher maskWatcher;
    /**
     * Index into R.array.id_type: 0 to 3 are the masked numeric types and 4 is the free-text other
     * type. It picks the length check on update and the fixed card type label that is sent.
     */
    private int idTypePosition = 0;

    //--set system language
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_edit_profile);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        editTextFullName = findViewById(R.id.editTextFullName);
        editTextEmail = findViewById(R.id.editTextEmail);
        // The country code field uses the countryCodePicker id. setData fills it, but
        // updateUserDetails sends the cached country code instead of reading it back.
        editTextCountryCode = findViewById(R.id.countryCodePicker);
        editTextPhone = findViewById(R.id.editTextPhone);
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
        buttonUpdate = findViewById(R.id.buttonUpdate);

        // get apIService value in "apiService".
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The screen starts in home-country mode, with the pickers visible and the free-text
        // location fields hidden. setData switches the mode later to match the saved country.
        textViewCountry.setText(AppConfig.COUNTRY_NAME);
        editTextProvince.setVisibility(View.GONE);
        editTextCanton.setVisibility(View.GONE);
        editTextDistrict.setVisibility(View.GONE);
        editTextIDNumberOther.setVisibility(View.GONE);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One picker instance is reused for every selection. Its listener resets the location
        // chain, because the provinces, cantons and districts belong to the previous country.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();

                // Clears both the picker label and the edit text of any level that has text, so
                // stale values from the previous country are neither validated nor sent.
                if (textViewProvince.getText().toString().length() > 0 || editTextProvince.getText().toString().length() > 0) {
                    textViewProvince.setText("");
                    editTextProvince.setText("");
                }
                if (textViewCanton.getText().toString().length() > 0 || editTextCanton.getText().toString().length() > 0) {
                    textViewCanton.setText("");
                    editTextCanton.setText("");
                }
                if (textViewDistrict.getText().toString().length() > 0 || editTextDistrict.getText().toString().length() > 0) {
                    textViewDistrict.setText("");
                    editTextDistrict.setText("");
                }

                // For the home country, the NISE and distribution company fields appear and
                // location entry switches to the picker labels. For any other country they are
                // hidden and the edit texts are used for typing.
                if (name.equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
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
                } else {
                    editTextNISENumber.setVisibility(View.GONE);
                    textViewDistributionCompany.setVisibility(View.GONE);

                    textViewProvince.setVisibility(View.GONE);
                    editTextProvince.setVisibility(View.VISIBLE);
                    textViewCanton.setVisibility(View.GONE);
                    editTextCanton.setVisibility(View.VISIBLE);
                    textViewDistrict.setVisibility(View.GONE);
                    editTextDistrict.setVisibility(View.VISIBLE);
                }
                // The province list is fetched again for any country, even when the new country is
                // not the home one and the pickers stay hidden.
                getProvinceCantonOrDistrict(EditProfileActivity.this, "Province", 0);
            }
        });

        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener set above handles the selection and dismisses the picker.
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        textViewProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only in home-country mode. Elsewhere the label is hidden, so taps never
                // reach it.
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                    // The array is built from provinceList, so a tapped position also indexes
                    // provinceDataList, because both lists are filled together in the same order.
                    CharSequence[] items = provinceList.toArray(new CharSequence[provinceList.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                    builder.setTitle(getString(R.string.select_province));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {
                            // the user clicked on selected name
                            if (!textViewProvince.getText().toString().equalsIgnoreCase(items[position].toString())) {
                                // Runs only when a different province is tapped. Canton and
                                // district are cleared on screen and in their lists before the new
                                // province is written, so no value from the old province can stay
                                // behind. Tapping the current province leaves everything as it is.
                                textViewCanton.setText("");
                                editTextCanton.setText("");
                                textViewDistrict.setText("");
                                editTextDistrict.setText("");
                                cantonList.clear();
                                districtList.clear();

                                textViewProvince.setText(items[position]);
                                editTextProvince.setText(items[position]);
                                // Cantons are fetched for the record at the tapped index. For
                                // example, tapping item 2 requests the cantons of
                                // provinceDataList.get(2).getId().
                                getProvinceCantonOrDistrict(EditProfileActivity.this, "Canton", provinceDataList.get(position).getId());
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

                    // An empty canton list means no province was picked on this screen yet, since
                    // setData shows the saved province without fetching its cantons. In that case
                    // the user is asked to pick a province.
                    if (cantonList.size() > 0) {
                        CharSequence[] items = cantonList.toArray(new CharSequence[cantonList.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle(getString(R.string.select_canton));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                // the user clicked on selected name
                                if (!textViewCanton.getText().toString().equalsIgnoreCase(items[position].toString())) {
                                    // A different canton clears only the district level, then
                                    // fetches districts for cantonDataList at the same index as
                                    // the tapped name.
                                    textViewDistrict.setText("");
                                    editTextDistrict.setText("");
                                    districtList.clear();

                                    textViewCanton.setText(items[position]);
                                    editTextCanton.setText(items[position]);
                                    getProvinceCantonOrDistrict(EditProfileActivity.this, "District", cantonDataList.get(position).getId());
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        //--display alert
                        Alert.snackbarOk(v, getString(R.string.select_province));
                    }
                }
            }
        });

        textViewDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {

                    // Stays empty until a canton is picked here, so in that case the user is
                    // prompted for a canton instead.
                    if (districtList.size() > 0) {
                        CharSequence[] items = districtList.toArray(new CharSequence[districtList.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle(getString(R.string.select_district));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                // the user clicked on selected name
                                if (!textViewDistrict.getText().toString().equalsIgnoreCase(items[position].toString())) {
                                    // District is the last level, so nothing below it needs
                                    // clearing or fetching.
                                    textViewDistrict.setText(items[position]);
                                    editTextDistrict.setText(items[position]);
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        //--display alert
                        Alert.snackbarOk(v, getString(R.string.select_canton));
                    }
                }
            }
        });

        textViewIDType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID type names come from a string array resource, and their order defines the
                // meaning of idTypePosition.
                CharSequence[] items = getResources().getStringArray(R.array.id_type);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setTitle(getString(R.string.select_id_type));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // the user clicked on selected name
                        idTypePosition = position;
                        // The label is only for display. The stored index, not this text, decides
                        // the card type sent.
                        textViewIDType.setText(items[position].toString());
                        dialog.dismiss();

                        // Position 4 unchecks and hides the digital invoice checkbox and its email
                        // field. Any other position checks it, so switching back to a numbered ID
                        // turns digital invoice on again. setChecked also fires the checkbox
                        // listener below.
                        if (position == 4) {
                            checkboxRequiredDigitalInvoice.setChecked(false);
                            checkboxRequiredDigitalInvoice.setVisibility(View.GONE);
                            editTextInvoiceEmail.setVisibility(View.GONE);
                        } else {
                            checkboxRequiredDigitalInvoice.setChecked(true);
                            checkboxRequiredDigitalInvoice.setVisibility(View.VISIBLE);
                            editTextInvoiceEmail.setVisibility(View.VISIBLE);
                        }

                        // Both ID fields are hidden first, and the branches below then show
                        // exactly one of them.
                        editTextIDNumber.setVisibility(View.GONE);
                        editTextIDNumberOther.setVisibility(View.GONE);

                        // The old watcher is detached before maskWatcher is replaced. Without this
                        // step the field would keep the old pattern's watcher alongside the new
                        // one.
                        editTextIDNumber.removeTextChangedListener(maskWatcher);

                        if (position == 0) {
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                            // Eleven characters fit the pattern #-####-####, which is 9 digits
                            // plus 2 dashes. This matches the 11-character check on update and its
                            // 9-digit message.
                            editTextIDNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)}); //--11
                            maskWatcher = new MaskWatcher("#-####-####");
                            editTextIDNumber.setVisibility(View.VISIBLE);
                        } else if (position == 1 || position == 2) {
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                            // The pattern #-###-###### has 10 digits plus 2 dashes, giving 12
                            // characters.
                            editTextIDNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                            maskWatcher = new MaskWatcher("#-###-######");
                            editTextIDNumber.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            editTextIDNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                            // Twelve digits with no dashes, so this key listener leaves out the
                            // dash.
                            editTextIDNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                            maskWatcher = new MaskWatcher("############");
                            editTextIDNumber.setVisibility(View.VISIBLE);
                        } else {
                            // Any other position uses the free-text field. maskWatcher keeps its
                            // previous pattern and is re-attached below to the masked field, which
                            // is now hidden.
                            editTextIDNumberOther.setVisibility(View.VISIBLE);
                        }

                        // Both fields are cleared while no watcher is attached, so a number typed
                        // for the previous type does not carry over.
                        try {
                            editTextIDNumber.setText("");
                            editTextIDNumberOther.setText("");
                        } catch (Exception e) {
                        }

                        editTextIDNumber.addTextChangedListener(maskWatcher);
                    }
                }).show();
            }
        });

        textViewDistributionCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen name is stored only as the label text and sent as it is; no index is
                // kept.
                CharSequence[] items = getResources().getStringArray(R.array.distribution_company);

                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setTitle(getString(R.string.distribution_company));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // the user clicked on selected name
                        textViewDistributionCompany.setText(items[position]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Keeps the invoice email field visible only while digital invoice is required. It also
        // runs when code calls setChecked, as the ID type dialog does.
        checkboxRequiredDigitalInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextInvoiceEmail.setVisibility(View.VISIBLE);
                } else {
                    editTextInvoiceEmail.setVisibility(View.GONE);
                }
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //--hideKeyBoard
                Utils.hideKeyBoard(EditProfileActivity.this);

                // The checks run in order and only the first failure shows a snackbar.
                // updateUserDetails is called only when every check passes.
                if (editTextFullName.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.enter_full_name));
                } else if (editTextFullName.getText().length() < 5) {
                    Alert.snackbarOk(view, getString(R.string.full_name_should_n_characters));
                } else if (textViewCountry.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_country));
                } else if (editTextProvince.getText().toString().length() == 0) {
                    // Picker mode asks the user to select and typing mode asks the user to enter.
                    // The edit text is checked in both modes because picker choices are copied
                    // into it.
                    if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_province));
                    } else {
                        Alert.snackbarOk(view, getString(R.string.enter_province));
                    }
                } else if (editTextProvince.getText().toString().length() < 2) {
                    // Province, canton and district each need at least 2 characters.
                    Alert.snackbarOk(view, getString(R.string.invalid_province));
                } else if (editTextCanton.getText().toString().length() == 0) {
                    if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_canton));
                    } else {
                        Alert.snackbarOk(view, getString(R.string.enter_canton));
                    }
                } else if (editTextCanton.getText().toString().length() < 2) {
                    Alert.snackbarOk(view, getString(R.string.invalid_canton));
                } else if (editTextDistrict.getText().toString().length() == 0) {
                    if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_district));
                    } else {
                        Alert.snackbarOk(view, getString(R.string.enter_district));
                    }
                } else if (editTextDistrict.getText().toString().length() < 2) {
                    Alert.snackbarOk(view, getString(R.string.invalid_district));
                } else if (editTextOtherSign.getText().toString().length() < 2) {
                    // Other sign is required and needs at least 2 characters.
                    Alert.snackbarOk(view, getString(R.string.invalid_other_sign));
                } else if (editTextZipCode.getText().toString().length() > 0 && editTextZipCode.getText().toString().length() < 5) {
                    // The zip code may be left empty. If given, it needs at least 5 characters, so
                    // 4 digits fail and 5 pass.
                    Alert.snackbarOk(view, getString(R.string.enter_valid_zipcode));
                } else if (textViewIDType.getText().toString().length() == 0) {
                    Alert.snackbarOk(view, getString(R.string.select_id_type));
                } else if (idTypePosition == 0 && editTextIDNumber.getText().toString().length() < 11) {
                    // The lengths count the dashes the mask inserts: 11 characters hold 9 digits
                    // and 12 hold 10 digits. DIMEX has no dashes, so its 12 characters are 12
                    // digits.
                    Alert.snackbarOk(view, String.format(getString(R.string.id_number_sould_be_n_digits), 9));
                } else if (idTypePosition == 1 && editTextIDNumber.getText().toString().length() < 12) {
                    Alert.snackbarOk(view, String.format(getString(R.string.id_number_sould_be_n_digits), 10));
                } else if (idTypePosition == 2 && editTextIDNumber.getText().toString().length() < 12) {
                    Alert.snackbarOk(view, String.format(getString(R.string.id_number_sould_be_n_digits), 10));
                } else if (idTypePosition == 3 && editTextIDNumber.getText().toString().length() < 12) {
                    Alert.snackbarOk(view, String.format(getString(R.string.id_number_sould_be_n_digits), 12));
                } else if (idTypePosition == 4 && editTextIDNumberOther.getText().toString().length() < 9) {
                    // The other type checks the free-text field for at least 9 characters.
                    Alert.snackbarOk(view, String.format(getString(R.string.id_number_sould_be_between_minimum_n_characters), 9));
                } else if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME) && textViewDistributionCompany.getText().toString().length() == 0) {
                    // A distribution company is required only for the home country.
                    Alert.snackbarOk(view, getString(R.string.select_distribution_company));
                } else if (checkboxRequiredDigitalInvoice.isChecked() && !Utils.isValidEmail(editTextInvoiceEmail.getText().toString())) {
                    // The invoice email is validated only while digital invoice is checked.
                    Alert.snackbarOk(view, getString(R.string.enter_valid_email_id));
                } else {
                    updateUserDetails(EditProfileActivity.this);
                }
            }
        });

        //--api call
        getProvinceCantonOrDistrict(EditProfileActivity.this, "Province", 0);

        //--call method
        setData();

        // The receiver is registered last. The province fetch started just above returns later on
        // its callback, after setData has already filled the form.
        registerReceiver(broadcastReceiver, new IntentFilter(EditProfileActivity.class.getName()));
    }

    /**
     * Finishes this screen when a broadcast arrives whose action is this class's name, so other
     * code can close it that way.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(EditProfileActivity.class.getName())) {
                finish();
            }
        }
    };

    //--method for back button pressed
    @Override
    public void onBackPressed() {
        // Back only finishes the screen; nothing typed is kept.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when User.session() returns false on resume.
        if (!User.session()) {
            finish();
        }
    }

    //--onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch ignores it.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches one level of the location chain and refills its pair of lists. The type is matched
     * case-insensitively: Canton and District use id as the parent record's id, while any other
     * value fetches provinces and ignores id. The progress indicator stays up until a callback
     * runs. When offline, nothing is fetched and the lists keep their old contents.
     */
    private void getProvinceCantonOrDistrict(Context context, final String type, int id) {
        if (Utils.isOnline(this)) {
            Alert.showProgress(context);

            // The province call is the default, and it is replaced only for Canton or District.
            Call<CantonOrDistrictListResponse> call = apiService.getProvince(AppConfig.timestamp());

            if (type.equalsIgnoreCase("Canton")) {
                call = apiService.getCanton(id, AppConfig.timestamp());
            } else if (type.equalsIgnoreCase("District")) {
                call = apiService.getDistrict(id, AppConfig.timestamp());
            }

            call.enqueue(new Callback<CantonOrDistrictListResponse>() {
                @Override
                public void onResponse(Call<CantonOrDistrictListResponse> call, Response<CantonOrDistrictListResponse> response) {
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        //--print response time
                        Utils.printResponseTime(response);

                        if (type.equalsIgnoreCase("Province")) {
                            // The matching lists are cleared on any HTTP success, before the body
                            // status is checked, so a non-200 status leaves that level empty.
                            provinceList.clear();
                            provinceDataList.clear();
                        } else if (type.equalsIgnoreCase("Canton")) {
                            cantonList.clear();
                            cantonDataList.clear();
                        } else if (type.equalsIgnoreCase("District")) {
                            districtList.clear();
                            districtDataList.clear();
                        }

                        // The body carries its own status, and only 200 fills the lists.
                        if (response.body().getStatus() == 200) {
                            ArrayList<CantonOrDistrictListResponse.Data> itemList = response.body().getItems();

                            // Each record and its name are added together, so list positions line
                            // up for the dialogs.
                            for (int i = 0; i < itemList.size(); i++) {
                                if (type.equalsIgnoreCase("Province")) {
                                    provinceDataList.add(itemList.get(i));
                                    provinceList.add(itemList.get(i).getName());
                                } else if (type.equalsIgnoreCase("Canton")) {
                                    cantonDataList.add(itemList.get(i));
                                    cantonList.add(itemList.get(i).getName());
                                } else if (type.equalsIgnoreCase("District")) {
                                    districtDataList.add(itemList.get(i));
                                    districtList.add(itemList.get(i).getName());
                                }
                            }

                            if (type.equalsIgnoreCase("Province")) {
                                // An empty result is reported as record not found, but the empty
                                // list is kept, so the canton and district dialogs then prompt for
                                // the level above.
                                if (provinceList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            } else if (type.equalsIgnoreCase("Canton")) {
                                if (cantonList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            } else if (type.equalsIgnoreCase("District")) {
                                if (districtList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // HTTP error responses and transport failures leave the lists as they
                        // were.
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<CantonOrDistrictListResponse> call, Throwable t) {
                    Log.d("ServerFailed", String.valueOf(t.getMessage()));
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdate, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(buttonUpdate, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Fills the form from the cached User and sets the location mode, the ID type state and the
     * invoice fields to match it. onCreate calls it once, after starting the province fetch.
     */
    protected void setData() {
        editTextFullName.setText(User.fullName());
        editTextEmail.setText(User.email);
        editTextCountryCode.setText(User.address.countryCode);
        editTextPhone.setText(User.address.mobile);
        editTextOtherSign.setText(User.address.addressLine1);
        // The saved district, city and state fill the edit texts in both modes, with city shown as
        // canton and state as province.
        editTextDistrict.setText(User.address.district);
        editTextCanton.setText(User.address.city);
        editTextProvince.setText(User.address.state);
        textViewCountry.setText(User.address.country);
        editTextZipCode.setText(User.address.zipCode);

        // A saved home-country address also shows those values on the picker labels. Any other
        // country clears the labels and shows the edit texts.
        if (User.address.country.equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
            textViewDistrict.setText(User.address.district);
            textViewCanton.setText(User.address.city);
            textViewProvince.setText(User.address.state);

            textViewDistrict.setVisibility(View.VISIBLE);
            textViewCanton.setVisibility(View.VISIBLE);
            textViewProvince.setVisibility(View.VISIBLE);

            editTextDistrict.setVisibility(View.GONE);
            editTextCanton.setVisibility(View.GONE);
            editTextProvince.setVisibility(View.GONE);
        } else {
            textViewDistrict.setText("");
            textViewCanton.setText("");
            textViewProvince.setText("");

            textViewDistrict.setVisibility(View.GONE);
            textViewCanton.setVisibility(View.GONE);
            textViewProvince.setVisibility(View.GONE);

            editTextDistrict.setVisibility(View.VISIBLE);
            editTextCanton.setVisibility(View.VISIBLE);
            editTextProvince.setVisibility(View.VISIBLE);
        }

        // The default twelve-digit pattern, replaced below for the dashed types. For the other
        // type it is created but never attached here.
        maskWatcher = new MaskWatcher("############");

        editTextIDNumber.setVisibility(View.GONE);
        editTextIDNumberOther.setVisibility(View.GONE);

        // Starts empty and takes the saved number only when that number has any characters.
        String cardNumber = "";
        if (User.additionalInfo.cardNumber.length() > 0) {
            cardNumber = User.additionalInfo.cardNumber;
        }

        // keep idTypePosition in line with the id type shown
        if (User.additionalInfo.cardType.equalsIgnoreCase("Physical ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Física")) {
            // Card types are matched in English or in Spanish. Anything unmatched, including an
            // empty type, falls through to the other type at index 4.
            idTypePosition = 0;
            textViewIDType.setText(getString(R.string.physical_id));
            maskWatcher = new MaskWatcher("#-####-####");
            try {
                // Inserts the dashes the mask expects, so 123456789 becomes 1-2345-6789. A number
                // shorter than 5 characters makes substring throw, and the catch leaves the number
                // unformatted.
                cardNumber = cardNumber.substring(0, 1) + "-" + cardNumber.substring(1, 5) + "-" + cardNumber.substring(5, cardNumber.length());
            } catch (Exception e) {

            }
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("State Institution") || User.additionalInfo.cardType.equalsIgnoreCase("Institución del Estado")) {
            idTypePosition = 1;
            textViewIDType.setText(getString(R.string.state_institution));
            maskWatcher = new MaskWatcher("#-###-######");
            try {
                // For example, 1234567890 becomes 1-234-567890. Fewer than 4 characters make
                // substring throw, leaving the number unformatted.
                cardNumber = cardNumber.substring(0, 1) + "-" + cardNumber.substring(1, 4) + "-" + cardNumber.substring(4, cardNumber.length());
            } catch (Exception e) {

            }
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("Legal ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Jurídica")) {
            idTypePosition = 2;
            textViewIDType.setText(getString(R.string.legal_id));
            maskWatcher = new MaskWatcher("#-###-######");
            try {
                cardNumber = cardNumber.substring(0, 1) + "-" + cardNumber.substring(1, 4) + "-" + cardNumber.substring(4, cardNumber.length());
            } catch (Exception e) {

            }
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("DIMEX") || User.additionalInfo.cardType.equalsIgnoreCase("DIMEX")) {
            // DIMEX numbers are shown without dashes, so no formatting is applied.
            idTypePosition = 3;
            textViewIDType.setText(getString(R.string.dimex));
            maskWatcher = new MaskWatcher("############");
        } else {
            idTypePosition = 4;
            textViewIDType.setText(getString(R.string.other));
        }

        // These are the same types as the first four branches and use the masked field. Anything
        // else uses the free-text field with the raw saved number.
        if (User.additionalInfo.cardType.equalsIgnoreCase("Physical ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Física") || User.additionalInfo.cardType.equalsIgnoreCase("State Institution") || User.additionalInfo.cardType.equalsIgnoreCase("Institución del Estado") || User.additionalInfo.cardType.equalsIgnoreCase("Legal ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Jurídica") || User.additionalInfo.cardType.equalsIgnoreCase("DIMEX") || User.additionalInfo.cardType.equalsIgnoreCase("DIMEX")) {
            editTextIDNumber.setVisibility(View.VISIBLE);
            // The watcher is attached before setText, so it also sees the loaded number.
            editTextIDNumber.addTextChangedListener(maskWatcher);
            editTextIDNumber.setText(cardNumber);
        } else {
            editTextIDNumberOther.setVisibility(View.VISIBLE);
            editTextIDNumberOther.setText(User.additionalInfo.cardNumber);
        }

        editTextNISENumber.setText(User.additionalInfo.niseNumber);
        textViewDistributionCompany.setText(User.additionalInfo.distributionCompany);

        // Outside the home country, the NISE number and distribution company are cleared and
        // hidden, so they start empty if the user switches to the home country.
        if (User.address.country.equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
            editTextNISENumber.setVisibility(View.VISIBLE);
            textViewDistributionCompany.setVisibility(View.VISIBLE);
        } else {
            editTextNISENumber.setText("");
            textViewDistributionCompany.setText("");

            editTextNISENumber.setVisibility(View.GONE);
            textViewDistributionCompany.setVisibility(View.GONE);
        }

        // setChecked fires the checkbox listener only when the state changes, so the explicit
        // visibility below also covers an unchanged state.
        checkboxRequiredDigitalInvoice.setChecked(User.additionalInfo.requiredDigitalInvoice);
        editTextInvoiceEmail.setText(User.additionalInfo.invoiceEmail);

        if (User.additionalInfo.requiredDigitalInvoice) {
            editTextInvoiceEmail.setVisibility(View.VISIBLE);
        } else {
            editTextInvoiceEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an EditProfileRequest from the form and sends it. On acceptance the callback copies
     * the sent values into User and closes the screen; otherwise it reports the error. It relies
     * on the update button's checks having already passed.
     */
    private void updateUserDetails(Context context) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            // A copy of User.address, so the in-memory user changes only once the server accepts.
            final Address address = new Address();
            // The id, second address line, country code and mobile are carried over from the
            // cached user, so the phone fields on screen are not sent.
            address.addressId = User.address.addressId;
            address.addressLine2 = User.address.addressLine2;
            address.countryCode = User.address.countryCode;
            address.mobile = User.address.mobile;
            address.addressLine1 = Utils.leftRightTrim(editTextOtherSign.getText().toString());
            address.district = Utils.leftRightTrim(editTextDistrict.getText().toString());
            address.city = Utils.leftRightTrim(editTextCanton.getText().toString());
            address.state = Utils.leftRightTrim(editTextProvince.getText().toString());
            address.country = Utils.leftRightTrim(textViewCountry.getText().toString());
            address.zipCode = Utils.leftRightTrim(editTextZipCode.getText().toString());

            final EditProfileRequest editProfileRequest = new EditProfileRequest();
            editProfileRequest.userInfo.userId = String.valueOf(User.userId);
            editProfileRequest.userInfo.firstName = editTextFullName.getText().toString();
            editProfileRequest.address = address;

            // Clears the NISE and distribution fields on screen when the country is not the home
            // one. The request values are reset separately below.
            if (!textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                editTextNISENumber.setText("");
                textViewDistributionCompany.setText("");
            }

            // The displayed label is replaced just below by a fixed English name for positions 0
            // to 4. So position 0 is sent as Physical ID in whatever language the label is shown.
            editProfileRequest.additionalInfo.cardType = textViewIDType.getText().toString();
            editProfileRequest.additionalInfo.cardNumber = editTextIDNumber.getText().toString();

            if (idTypePosition == 0) {
                editProfileRequest.additionalInfo.cardType = "Physical ID";
            } else if (idTypePosition == 1) {
                editProfileRequest.additionalInfo.cardType = "State Institution";
            } else if (idTypePosition == 2) {
                editProfileRequest.additionalInfo.cardType = "Legal ID";
            } else if (idTypePosition == 3) {
                editProfileRequest.additionalInfo.cardType = "DIMEX";
            } else if (idTypePosition == 4) {
                editProfileRequest.additionalInfo.cardType = "Other";
                // The other type reads the free-text field instead of the masked one.
                editProfileRequest.additionalInfo.cardNumber = editTextIDNumberOther.getText().toString();
            }

            // Mask dashes are stripped, so 1-2345-6789 is sent as 123456789, the form setData
            // formats back with dashes.
            editProfileRequest.additionalInfo.cardNumber = editProfileRequest.additionalInfo.cardNumber.replace("-", "");
            // The invoice email is sent empty unless digital invoice is checked.
            editProfileRequest.additionalInfo.invoiceEmail = "";

            if (checkboxRequiredDigitalInvoice.isChecked()) {
                editProfileRequest.additionalInfo.invoiceEmail = editTextInvoiceEmail.getText().toString();
            }

            // The NISE number and distribution company are sent only for the home country;
            // otherwise they go as empty strings.
            editProfileRequest.additionalInfo.niseNumber = "";
            editProfileRequest.additionalInfo.distributionCompany = "";

            if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                editProfileRequest.additionalInfo.niseNumber = editTextNISENumber.getText().toString();
                editProfileRequest.additionalInfo.distributionCompany = textViewDistributionCompany.getText().toString();
            }

            editProfileRequest.additionalInfo.requiredDigitalInvoice = checkboxRequiredDigitalInvoice.isChecked();

            Log.d("editProfileRequest", new Gson().toJson(editProfileRequest));

            Call<StatusResponse> call = apiService.userDetails(editProfileRequest);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();

                    if (response.isSuccessful()) {
                        //--print response time
                        Utils.printResponseTime(response);

                        // A body status of 200 means the change was accepted. User is then updated
                        // from the request and the address copy, not from the response.
                        if (response.body().getStatus() == 200) {
                            // The cached user is updated only after the server accepts the change.
                            User.firstName = editProfileRequest.userInfo.firstName;
                            User.lastName = editProfileRequest.userInfo.lastName;
                            User.address = address;
                            User.additionalInfo.cardType = editProfileRequest.additionalInfo.cardType;
                            User.additionalInfo.cardNumber = editProfileRequest.additionalInfo.cardNumber;
                            User.additionalInfo.distributionCompany = editProfileRequest.additionalInfo.distributionCompany;
                            User.additionalInfo.niseNumber = editProfileRequest.additionalInfo.niseNumber;
                            User.additionalInfo.requiredDigitalInvoice = editProfileRequest.additionalInfo.requiredDigitalInvoice;
                            User.additionalInfo.invoiceEmail = editProfileRequest.additionalInfo.invoiceEmail;

                            //--profile update
                            AutoRefresh.profileUpdate(context);

                            // Uses the application context because finish() follows at once.
                            Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (response.body().getStatus() == 401) {
                            // A 401 status in the body and an HTTP 401 code are handled alike: the
                            // user is cleared and a session-expired alert is shown.
                            User.clear(context);

                            //--display alert
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            // Any other body status leaves User and the form unchanged, so the
                            // user can retry.
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear(context);
                            //--display alert
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            //--display alert
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A transport failure hides the progress indicator and leaves User and the
                    // form unchanged.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdate, getString(R.string.server_failed));
                }
            });
        } else {
            // When offline, no request is sent and the form stays as it is.
            Alert.snackbarOk(buttonUpdate, getString(R.string.no_internet_connection));
        }
    }
}
