/*
 * Lets a signed-in user order RFID and FOB cards and enter the shipping address for them. The card
 * counts arrive as intent extras and set the price total shown on screen. For the home country
 * (AppConfig.COUNTRY_NAME), province, canton and district are picked from lists that
 * getProvinceCantonOrDistrict loads level by level. Each pick clears the levels below it and
 * fetches the next level using the id found at the same index in the matching Data list. For any
 * other country, hidden edit texts become free-text fields. On submit the edit texts are validated
 * and requestRFIDFOBCard sends the order, while a broadcast whose action is this class name closes
 * the screen.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.CantonOrDistrictListResponse;
import com.teltelio.API.RFIDRequest;
import com.teltelio.API.RFIDRequestResponse;
import com.teltelio.Class.Address;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every list below is filled by the fetch callback and read by the dialog click listeners, so a
 * level's lists only hold meaningful data after its fetch has answered.
 */
public class RequestRFIDWithNewAddressActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    /**
     * In home-country mode the province, canton and district text views are only tap targets for
     * the pick dialogs. editTextZipCode is typed as a TextView here, and only its text is ever
     * read.
     */
    private TextView textViewRFIDCardQty, textViewFOBCardQty, textViewTotal, textViewCountry, textViewProvince,
            textViewCanton, textViewDistrict, editTextZipCode, textViewShippingCost;
    /**
     * These fields hold the values that are validated and submitted. In home-country mode they
     * stay hidden, and each pick is copied into them, so the submit checks and the request never
     * read the province, canton and district text views.
     */
    private EditText editTextProvince, editTextCanton, editTextDistrict, editTextOtherSign;
    private Button buttonSubmit;
    private ApiInterface apiService;
    private CountryPicker countryPicker;
    /**
     * Card quantities taken from the intent extras. They stay 0 when the extras cannot be read.
     */
    private int rfid=0, fob=0;
    /**
     * Each Data list runs parallel to the name list of the same level: index i of provinceList is
     * the name of provinceDataList.get(i). A dialog's item index can therefore be turned back into
     * an id, so both lists of a level must always be cleared and filled together.
     */
    private ArrayList<CantonOrDistrictListResponse.Data> provinceDataList= new ArrayList<>() ;
    private ArrayList<CantonOrDistrictListResponse.Data> cantonDataList= new ArrayList<>() ;
    private ArrayList<CantonOrDistrictListResponse.Data> districtDataList= new ArrayList<>() ;
    /**
     * Names only, turned into the dialog items when a text view is tapped.
     */
    private ArrayList<String> provinceList=new ArrayList<>();
    private ArrayList<String> cantonList=new ArrayList<>();
    private ArrayList<String> districtList=new ArrayList<>();

    /**
     * Closes this screen when a broadcast arrives whose action equals this class's full name. It
     * is registered at the end of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RequestRFIDWithNewAddressActivity.class.getName())){
                finish();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before any resource or layout is read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_rfidwith_new_address);

        // Bundle.getInt returns 0 for a missing key, so a missing count becomes 0. Having no
        // extras at all makes getExtras() null and throws, which finishes the screen. finish()
        // does not stop onCreate, so the rest of the setup still runs.
        try {
            rfid = getIntent().getExtras().getInt("RFID");
            fob = getIntent().getExtras().getInt("FOB");
        }catch (Exception e){
            onBackPressed();
        }


        constraintLayoutActionBar=findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack=findViewById(R.id.imageButtonBack);
        textViewRFIDCardQty=findViewById(R.id.textViewRFIDCardQty);
        textViewFOBCardQty=findViewById(R.id.textViewFOBCardQty);
        textViewTotal=findViewById(R.id.textViewTotal);
        textViewCountry=findViewById(R.id.textViewCountry);
        textViewProvince=findViewById(R.id.textViewProvince);
        textViewCanton=findViewById(R.id.textViewCanton);
        textViewDistrict=findViewById(R.id.textViewDistrict);
        editTextProvince=findViewById(R.id.editTextProvince);
        editTextCanton=findViewById(R.id.editTextCanton);
        editTextDistrict=findViewById(R.id.editTextDistrict);
        editTextOtherSign=findViewById(R.id.editTextOtherSign);
        editTextZipCode=findViewById(R.id.editTextZipCode);
        textViewShippingCost=findViewById(R.id.textViewShippingCost);
        buttonSubmit=findViewById(R.id.buttonSubmit);
        // One authenticated API client serves both the area-list fetches and the card order.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // The screen opens on the home country, so pick-list mode is active from the start. That
        // is why the free-text edit texts are hidden just below.
        textViewCountry.setText(AppConfig.COUNTRY_NAME);

        editTextProvince.setVisibility(View.GONE);
        editTextCanton.setVisibility(View.GONE);
        editTextDistrict.setVisibility(View.GONE);

        textViewRFIDCardQty.setText(String.valueOf(rfid));
        textViewFOBCardQty.setText(String.valueOf(fob));

        int totalQty=rfid+fob;
        // The total is price times count for each card type, for example 2 RFID and 1 FOB at
        // prices of 5.0 and 3.0 gives 2*5.0 + 1*3.0 = 13.0. Shipping cost is shown on its own line
        // and is not added into this total.
        double totalPrice=(AppConfig.RFID_PRICE*rfid)+(AppConfig.FOB_PRICE*fob);
        textViewTotal.setText(String.format("%s%s", AppConfig.currencySymbol(), Utils.currencyFormat(totalPrice)));
        textViewShippingCost.setText(String.format("%s%s", AppConfig.currencySymbol(), Utils.currencyFormat(AppConfig.RFID_SHIPPING_COST)));

        //If total Qty is 0 Then close this activity
        if(totalQty==0){
            // Only asks to finish. The listeners, the province fetch and the receiver registration
            // below still run.
            onBackPressed();
        }


        //Go to previous activity
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Country picker to select country
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        // Runs when a country is chosen in the picker. It resets all three address levels, so a
        // value entered in one mode cannot be submitted under the other.
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                textViewCountry.setText(name);
                countryPicker.dismiss();
                //Clear previously selected address parts
                if (textViewProvince.getText().toString().length()>0 || editTextProvince.getText().toString().length()>0) {
                    textViewProvince.setText("");
                    editTextProvince.setText("");
                }
                if (textViewCanton.getText().toString().length()>0 || editTextCanton.getText().toString().length()>0) {
                    textViewCanton.setText("");
                    editTextCanton.setText("");
                }
                if (textViewDistrict.getText().toString().length()>0 || editTextDistrict.getText().toString().length()>0) {
                    textViewDistrict.setText("");
                    editTextDistrict.setText("");
                }
                //Home country uses pick lists, other countries use free text
                if(name.equalsIgnoreCase(AppConfig.COUNTRY_NAME)){
                    textViewProvince.setText("");
                    editTextProvince.setText("");
                    textViewCanton.setText("");
                    editTextCanton.setText("");
                    textViewDistrict.setText("");
                    editTextDistrict.setText("");
                    textViewProvince.setVisibility(View.VISIBLE);
                    editTextProvince.setVisibility(View.GONE);
                    textViewCanton.setVisibility(View.VISIBLE);
                    editTextCanton.setVisibility(View.GONE);
                    textViewDistrict.setVisibility(View.VISIBLE);
                    editTextDistrict.setVisibility(View.GONE);
                }else{
                    textViewProvince.setVisibility(View.GONE);
                    editTextProvince.setVisibility(View.VISIBLE);
                    textViewCanton.setVisibility(View.GONE);
                    editTextCanton.setVisibility(View.VISIBLE);
                    textViewDistrict.setVisibility(View.GONE);
                    editTextDistrict.setVisibility(View.VISIBLE);
                }
                // The province list is reloaded after every country pick, whichever mode was
                // chosen.
                getProvinceCantonOrDistrict(RequestRFIDWithNewAddressActivity.this,"Province",0);
            }
        });

        //Country picker select from list
        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker as a dialog fragment; the listener above handles the choice.
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        //Select Province
        textViewProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless the home country is selected. Outside that mode this
                // text view is hidden anyway.
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                    // The items are a snapshot taken when the dialog opens. Unlike canton and
                    // district, there is no empty check, so an empty province list opens a dialog
                    // with no items.
                    final CharSequence[] items = provinceList.toArray(new CharSequence[provinceList.size()]);
                    //Show alert box for province selection
                    AlertDialog.Builder builder = new AlertDialog.Builder(RequestRFIDWithNewAddressActivity.this);
                    builder.setTitle(getString(R.string.select_province));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Choosing the name already shown does nothing and keeps canton and
                            // district. A different name clears both lower levels and their name
                            // lists, so their dialogs show the "select" snackbar until the new
                            // cantons arrive.
                            if(!textViewProvince.getText().toString().equalsIgnoreCase(items[item].toString())){
                                textViewCanton.setText("");
                                editTextCanton.setText("");
                                textViewDistrict.setText("");
                                editTextDistrict.setText("");
                                cantonList.clear();
                                districtList.clear();
                                textViewProvince.setText(items[item]);
                                editTextProvince.setText(items[item]);
                                // The item index is the same position in provinceDataList, which
                                // gives the province id to fetch cantons for. cantonDataList is
                                // not cleared here; the response handler clears it before
                                // refilling.
                                getProvinceCantonOrDistrict(RequestRFIDWithNewAddressActivity.this,"Canton",provinceDataList.get(item).getId());
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        //Select Canton
        textViewCanton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                    // An empty canton list means no province has been picked yet, or its fetch
                    // returned nothing, so the user is sent back to the province step.
                    if(cantonList.size()>0) {
                        final CharSequence[] items = cantonList.toArray(new CharSequence[cantonList.size()]);
                        //Show alert box for canton selection
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestRFIDWithNewAddressActivity.this);
                        builder.setTitle(getString(R.string.select_canton));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if(!textViewCanton.getText().toString().equalsIgnoreCase(items[item].toString())){
                                    textViewDistrict.setText("");
                                    editTextDistrict.setText("");
                                    districtList.clear();
                                    textViewCanton.setText(items[item]);
                                    editTextCanton.setText(items[item]);
                                    // Same index mapping as for provinces: the chosen canton's id
                                    // comes from cantonDataList and starts the district fetch.
                                    getProvinceCantonOrDistrict(RequestRFIDWithNewAddressActivity.this,"District",cantonDataList.get(item).getId());
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    }else{
                        Alert.snackbarOk(view, getString(R.string.select_province));
                    }
                }
            }
        });

        //Select District
        textViewDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                    // An empty district list means no canton has been picked yet, or its fetch
                    // returned nothing.
                    if(districtList.size()>0) {
                        final CharSequence[] items = districtList.toArray(new CharSequence[districtList.size()]);
                        //Show alert box for district selection
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestRFIDWithNewAddressActivity.this);
                        builder.setTitle(getString(R.string.select_district));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // District is the last level, so a pick only fills the two fields
                                // and starts no fetch.
                                if(!textViewDistrict.getText().toString().equalsIgnoreCase(items[item].toString())){
                                    textViewDistrict.setText(items[item]);
                                    editTextDistrict.setText(items[item]);
                                }
                                dialog.dismiss();
                            }
                        }).show();
                    }else{
                        Alert.snackbarOk(view, getString(R.string.select_canton));
                    }
                }
            }
        });

        //Click to submit button
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(RequestRFIDWithNewAddressActivity.this);
                // Checks run in this order, and the first one that fails shows its message and
                // stops. Country must be set; each of province, canton and district must be
                // non-empty and at least 2 characters; the other-sign field needs at least 2
                // characters; zip code is optional but needs at least 5 characters when given. For
                // example, "123" fails on zip while an empty zip passes.
                if(textViewCountry.getText().toString().length()==0){
                    //select country
                    Alert.snackbarOk(view,getString(R.string.select_country));
                }else if(editTextProvince.getText().toString().length()==0){
                    //enter province name
                    if(textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_province));
                    }else{
                        Alert.snackbarOk(view, getString(R.string.enter_province));
                    }
                }else if(editTextProvince.getText().toString().length()<2){
                    //invalid province
                    Alert.snackbarOk(view,getString(R.string.invalid_province));
                }else if(editTextCanton.getText().toString().length()==0) {
                    //enter canton name
                    if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_canton));
                    } else {
                        Alert.snackbarOk(view, getString(R.string.enter_canton));
                    }
                }else if(editTextCanton.getText().toString().length()<2){
                    //invalid canton
                    Alert.snackbarOk(view,getString(R.string.invalid_canton));
                }else if(editTextDistrict.getText().toString().length()==0) {
                    //enter district name
                    if (textViewCountry.getText().toString().equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
                        Alert.snackbarOk(view, getString(R.string.select_district));
                    } else {
                        Alert.snackbarOk(view, getString(R.string.enter_district));
                    }
                }else if(editTextDistrict.getText().toString().length()<2){
                    //invalid district
                    Alert.snackbarOk(view,getString(R.string.invalid_district));
                }else if(editTextOtherSign.getText().toString().length()<2){
                    //invalid other sign
                    Alert.snackbarOk(view,getString(R.string.invalid_other_sign));
                }else if(editTextZipCode.getText().toString().length()>0 && editTextZipCode.getText().toString().length()<5){
                    //invalid zip code
                    Alert.snackbarOk(view,getString(R.string.enter_valid_zipcode));
                }else if(User.blackList){
                    Alert.alertPayDue(RequestRFIDWithNewAddressActivity.this);
                }else{
                    requestRFIDFOBCard(RequestRFIDWithNewAddressActivity.this);
                }
            }
        });

        //Load province list
        getProvinceCantonOrDistrict(RequestRFIDWithNewAddressActivity.this,"Province",0);
        // Registered last in onCreate; the filter matches only the action the receiver checks.
        registerReceiver(broadcastReceiver, new IntentFilter(RequestRFIDWithNewAddressActivity.class.getName()));
    }


    @Override
    public void onBackPressed() {
        // Only finishes the activity, without calling the superclass. onCreate also calls it to
        // close the screen when the input is unusable.
        finish();
    }

    @Override
    protected void onResume() {
        // Checked each time the screen comes to the front, so a session cleared while it was
        // paused or on a 401 below closes it.
        super.onResume();
        //If user is not login
        if(!User.session()){
            //Close this screen
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as the receiver not being registered, is
        // swallowed so that destroy always completes.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }

    //Get state,districts,canton List API call
    private void getProvinceCantonOrDistrict(Context context, String type, int id){
        //If device is connected internet
        if (Utils.isOnline(RequestRFIDWithNewAddressActivity.this)) {
            //Start loader
            Alert.showProgress(context);
            //Get province list
            Call<CantonOrDistrictListResponse> cantonOrDistrictListResponseCall=apiService.getProvince(AppConfig.timestamp());

            //if request for canton list
            if(type.equalsIgnoreCase("Canton")) {
                cantonOrDistrictListResponseCall =apiService.getCanton(id,AppConfig.timestamp());
            }else if(type.equalsIgnoreCase("District")){
                //if request for district list
                cantonOrDistrictListResponseCall =apiService.getDistrict(id,AppConfig.timestamp());
            }

            //API call
            cantonOrDistrictListResponseCall.enqueue(new Callback<CantonOrDistrictListResponse>() {
                @Override
                public void onResponse(Call<CantonOrDistrictListResponse> call, Response<CantonOrDistrictListResponse> response) {
                    //Stop loader
                    Alert.hideProgress();
                    //If response is successful
                    if(response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        //Clear already added list
                        if(type.equalsIgnoreCase("Province")){
                            provinceList.clear();
                            provinceDataList.clear();
                        }else if(type.equalsIgnoreCase("Canton")){
                            cantonList.clear();
                            cantonDataList.clear();
                        }else if(type.equalsIgnoreCase("District")){
                            districtList.clear();
                            districtDataList.clear();
                        }
                        //If status is 200
                        if (response.body().getStatus() == 200) {
                            //Add data in list
                            for (int index = 0; index < response.body().getItems().size(); index++) {
                                if(type.equalsIgnoreCase("Province")){
                                    provinceDataList.add(response.body().getItems().get(index));
                                    provinceList.add(response.body().getItems().get(index).getName());
                                }else if(type.equalsIgnoreCase("Canton")){
                                    cantonDataList.add(response.body().getItems().get(index));
                                    cantonList.add(response.body().getItems().get(index).getName());
                                }else if(type.equalsIgnoreCase("District")){
                                    districtDataList.add(response.body().getItems().get(index));
                                    districtList.add(response.body().getItems().get(index).getName());
                                }

                            }
                            //If list is empty
                            if(type.equalsIgnoreCase("Province")){
                                if (provinceList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }else if(type.equalsIgnoreCase("Canton")){
                                if (cantonList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }else if(type.equalsIgnoreCase("District")){
                                if (districtList.size() == 0) {
                                    Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                                }
                            }

                        } else {
                            //If response failed
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    }else{
                        //If response failed
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<CantonOrDistrictListResponse> call, Throwable t) {
                    // String.valueOf turns a null message into the text "null" for the log. The
                    // snackbar is anchored on buttonSubmit because no clicked view is available
                    // here.
                    Log.d("ServerFailed",String.valueOf(t.getMessage()));
                    //Hide loader
                    Alert.hideProgress();
                    //Show error message
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });

        } else {
            //Internet connection not found.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }

    //Buy RFID & FOB cards API call
    private void requestRFIDFOBCard(Context context){

        //If device is connected internet
        if (Utils.isOnline(context)) {
            //Start loader
            Alert.showProgress(context);
            //Address request instance
            Address address = new Address();
            address.addressId = 0;
            address.addressLine1 = Utils.leftRightTrim(editTextOtherSign.getText().toString());
            address.district = Utils.leftRightTrim(editTextDistrict.getText().toString());
            address.city = Utils.leftRightTrim(editTextCanton.getText().toString());
            address.state = Utils.leftRightTrim(editTextProvince.getText().toString());
            address.country = Utils.leftRightTrim(textViewCountry.getText().toString());
            address.zipCode=Utils.leftRightTrim(editTextZipCode.getText().toString());

            //Request instance
            RFIDRequest rfidRequest= new RFIDRequest();
            rfidRequest.noOfRFIDCards=rfid;
            rfidRequest.noOfFOBCards=fob;
            rfidRequest.address=address;

            // Logs the full request as JSON, address included.
            Log.d("rfidRequest", new Gson().toJson(rfidRequest));

            //Buy RFID & FOB card API call
            apiService.requestRFIDFOBCard(rfidRequest).enqueue(new Callback<RFIDRequestResponse>() {
                @Override
                public void onResponse(Call<RFIDRequestResponse> call, Response<RFIDRequestResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Status 200: the account balance is refreshed and a success alert shows
                        // the new order id.
                        if (response.body().getStatus() == 200) {
                            //If ok
                            AutoRefresh.accountBalance(context, true);
                            //Alert box
                            Alert.alertRFIDRequestSuccess(context,response.body().getData().getOrderId());
                        } else {
                            //If response failed
                            if(response.body().getMessage().equalsIgnoreCase("RFID request is in progress")){
                                Alert.alertOkButton(context, null, getString(R.string.rfid_card_request_in_progress));
                            }else if(response.body().getMessage().equalsIgnoreCase("Activated 5 RFID Cards exists")) {
                                Alert.alertOkButton(context, null, getString(R.string.activated_5_rfid_cards_exists));
                            }else if(response.body().getMessage().equalsIgnoreCase("Insufficient Balance")){
                                //Alert to addcard
                                Alert.alertAddCard(RequestRFIDWithNewAddressActivity.this);
                            }else if(response.body().getMessage().equalsIgnoreCase(AppConfig.NEGATIVE_BALANCE) ||
                                    response.body().getMessage().equalsIgnoreCase(AppConfig.BLACKLISTED) ||
                                    response.body().getMessage().equalsIgnoreCase("Payment Failed")){
                                //Mark user as having a payment due
                                User.blackList=true;
                                Alert.alertPayDue(RequestRFIDWithNewAddressActivity.this);
                            } else {
                                //If session expired
                                if(response.code()==401){
                                    //clear session and exit from app
                                    User.clear(context);
                                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                                }else{
                                    //If response failed
                                    Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                }
                            }
                        }
                    } else {
                        //If session expired
                        if(response.code()==401){
                            //clear session and exit from app
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else{
                            //If response failed
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDRequestResponse> call, Throwable t) {
                    //Hide loader
                    Alert.hideProgress();
                    //Show error message
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });

        } else {
            //Internet connection not found.
            Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));
        }
    }

}
