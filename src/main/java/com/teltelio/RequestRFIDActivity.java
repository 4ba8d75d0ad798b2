/*
 * Lets a signed-in user order RFID cards and FOB tags and pick a saved shipping address for them.
 * The two counts live only as the text of two TextViews: the plus and minus buttons change that
 * text, and total() reads it back to price the order. total() is also the only place that turns
 * the submit button on. onCreate binds the views, wires the buttons, calls total(), starts the
 * address fetch and registers a receiver. Broadcasts whose action is this class's name then select
 * or remove addresses, or ask for a new price. Submit posts the counts together with the selected
 * address, and the reply message decides which alert appears.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RFIDRequest;
import com.teltelio.API.RFIDRequestResponse;
import com.teltelio.API.ShippingAddressListResponse;
import com.teltelio.Adapter.ShippingAddressAdapter;
import com.teltelio.Class.Address;
import com.teltelio.Class.ShippingAddress;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestRFIDActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayoutActionBar, constraintLayoutError;
    private ImageButton imageButtonBack;
    private TextView textViewRFIDCardPrice, textViewFOBCardPrice, textViewRFIDCount, textViewFOBCount, textViewTotal, textViewShippingCost, textViewErrorTitle, textViewErrorDescription;
    private Button buttonRFIDMinus, buttonRFIDPlus, buttonFOBMinus, buttonFOBPlus, buttonAddNewAddress, buttonSubmit, buttonTryAgain;
    private ProgressBar progressBar;
    private ImageView imageViewError;
    private RecyclerView recyclerViewShippingAddress;
    /**
     * Backs the adapter as the same list instance, so clearing, filling or removing here shows up
     * after notifyDataSetChanged; the "position" extra in broadcasts indexes into it.
     */
    private ArrayList<ShippingAddress> shippingAddressList;
    private ShippingAddressAdapter shippingAddressAdapter;
    /**
     * The selected address shared by the receiver, total() and requestRFIDFOBCard(); total()
     * enables submit only when its addressId is above 0, and it is replaced by a fresh object when
     * its row is deleted.
     */
    private ShippingAddress shippingAddress = new ShippingAddress();


    /**
     * Built once in onCreate from the authenticated client and used by both the address fetch and
     * the card request.
     */
    private ApiInterface apiService;


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // are read through the wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_rfid);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewRFIDCardPrice = findViewById(R.id.textViewRFIDCardPrice);
        textViewFOBCardPrice = findViewById(R.id.textViewFOBCardPrice);
        textViewRFIDCount = findViewById(R.id.textViewRFIDCount);
        textViewFOBCount = findViewById(R.id.textViewFOBCount);
        textViewTotal = findViewById(R.id.textViewTotal);
        buttonRFIDMinus = findViewById(R.id.buttonRFIDMinus);
        buttonRFIDPlus = findViewById(R.id.buttonRFIDPlus);
        buttonFOBMinus = findViewById(R.id.buttonFOBMinus);
        buttonFOBPlus = findViewById(R.id.buttonFOBPlus);
        buttonAddNewAddress = findViewById(R.id.buttonAddNewAddress);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        recyclerViewShippingAddress = findViewById(R.id.recyclerViewShippingAddress);
        textViewShippingCost = findViewById(R.id.textViewShippingCost);

        // Moves the custom action bar down by the status bar height so it starts below the status
        // bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(params);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // This is the state before loading. loadShippingAddress at the end of onCreate switches to
        // the progress bar at once when online.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerViewShippingAddress.setVisibility(View.GONE);

        shippingAddressList = new ArrayList<>();
        // The adapter receives this list reference itself, which is why later code mutates the
        // list instead of assigning a new one.
        shippingAddressAdapter = new ShippingAddressAdapter(this, shippingAddressList);
        // A grid with span 1 lays the addresses out in a single column.
        recyclerViewShippingAddress.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerViewShippingAddress.setAdapter(shippingAddressAdapter);
        shippingAddressAdapter.notifyDataSetChanged();

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonRFIDMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RFIDCounter("-");
            }
        });

        buttonRFIDPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RFIDCounter("+");
            }
        });

        buttonFOBMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FOBCounter("-");
            }
        });

        buttonFOBPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FOBCounter("+");
            }
        });

        buttonAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counts are parsed from the TextViews; the new-address screen opens only when
                // at least one card or tag is chosen, and it receives the two counts as the "RFID"
                // and "FOB" extras.
                if ((Integer.valueOf(textViewRFIDCount.getText().toString())+Integer.valueOf(textViewFOBCount.getText().toString()))>0){
                    Intent intent = new Intent(getBaseContext(), RequestRFIDWithNewAddressActivity.class);
                    intent.putExtra("RFID", Integer.valueOf(textViewRFIDCount.getText().toString()));
                    intent.putExtra("FOB", Integer.valueOf(textViewFOBCount.getText().toString()));
                    startActivity(intent);
                }else {
                    Alert.snackbarOk(v, getString(R.string.please_choose_card));
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // User.blackList is set to true further down when the server reports a negative
                // balance, a blacklist or a failed payment; while it stays set, submit shows the
                // pay-due alert and sends no request.
                if (User.blackList) Alert.alertPayDue(RequestRFIDActivity.this);
                else requestRFIDFOBCard(RequestRFIDActivity.this);
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShippingAddress(RequestRFIDActivity.this);
            }
        });

        // total() runs before the addresses arrive, so prices are filled in and submit starts
        // disabled. The receiver is registered last, listens only for actions equal to this
        // class's name, and RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        total();
        Utils.getConfig(this, false);
        AutoRefresh.accountBalance(this, true);
        loadShippingAddress(this);
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(RequestRFIDActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session cleared while the activity was in the background, for example by a 401
        // handler, closes this screen when it returns.
        if (!User.session()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so any exception here is
        // caught and ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }

    /**
     * Changes the RFID count by one. The first check caps RFID plus FOB at the per-order limit,
     * but only for "+": with a limit of 5, 3 RFID plus 2 FOB makes 5, so "+" shows the toast and
     * nothing changes. "-" always passes that check and stops at 0. Only the else path recomputes
     * the total.
     */
    private void RFIDCounter(String operator){
        if (((Integer.valueOf(textViewRFIDCount.getText().toString())) + (Integer.valueOf(textViewFOBCount.getText().toString()))) >= AppConfig.RFID_FOB_LIMIT_PER_ORDER
                && operator.equalsIgnoreCase("+")){

            Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();

        }else {

            int count = Integer.valueOf(textViewRFIDCount.getText().toString());

            if (operator.equalsIgnoreCase("+")){
                if (count < AppConfig.RFID_FOB_LIMIT_PER_ORDER){
                    count++;
                    textViewRFIDCount.setText(String.valueOf(count));
                }else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
                }
            }else if (count > 0){
                count--;
                textViewRFIDCount.setText(String.valueOf(count));
            }

            total();
        }
    }

    /**
     * Same rules as RFIDCounter but for the FOB count. The cap still uses the combined RFID plus
     * FOB count, so the two kinds share one limit.
     */
    private void FOBCounter(String operator){
        if (((Integer.valueOf(textViewRFIDCount.getText().toString())) + (Integer.valueOf(textViewFOBCount.getText().toString()))) >= AppConfig.RFID_FOB_LIMIT_PER_ORDER
                && operator.equalsIgnoreCase("+")){
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
        }else {

            int count = Integer.valueOf(textViewFOBCount.getText().toString());

            if (operator.equalsIgnoreCase("+")){
                if (count < AppConfig.RFID_FOB_LIMIT_PER_ORDER){
                    count++;
                    textViewFOBCount.setText(String.valueOf(count));
                }else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.you_can_apply_max_n_cards), AppConfig.RFID_FOB_LIMIT_PER_ORDER), Toast.LENGTH_SHORT).show();
                }
            }else if (count > 0){
                count--;
                textViewFOBCount.setText(String.valueOf(count));
            }

            total();
        }
    }

    /**
     * Reads both counts back from the TextViews and multiplies them by the current AppConfig
     * prices. With an RFID price of 10, a FOB price of 5, 2 RFID and 1 FOB, the total shown is 25.
     * The shipping cost is displayed but not added to that total. Prices are read again on every
     * call, which is why a config-updated broadcast only needs to call this.
     */
    private void total(){
        int RFIDCount = Integer.valueOf(textViewRFIDCount.getText().toString());
        int FOBCount = Integer.valueOf(textViewFOBCount.getText().toString());

        double total = (AppConfig.RFID_PRICE*RFIDCount)+(AppConfig.FOB_PRICE*FOBCount);

        textViewRFIDCardPrice.setText(AppConfig.currencySymbol()+Utils.currencyFormat(AppConfig.RFID_PRICE));
        textViewFOBCardPrice.setText(AppConfig.currencySymbol()+Utils.currencyFormat(AppConfig.FOB_PRICE));
        textViewTotal.setText(AppConfig.currencySymbol()+Utils.currencyFormat(total));
        // Shipping shows zero when nothing is chosen and is overwritten with RFID_SHIPPING_COST in
        // the else branch.
        textViewShippingCost.setText(AppConfig.currencySymbol()+Utils.currencyFormat(0.00));
        // Submit needs both at least one item and a selected address with addressId above 0; in
        // every other case it is disabled and grey.
        if (RFIDCount+FOBCount == 0){
            buttonSubmit.setEnabled(false);
            buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        }else {
            textViewShippingCost.setText(AppConfig.currencySymbol()+Utils.currencyFormat(AppConfig.RFID_SHIPPING_COST));
            if (shippingAddress.addressId>0){
                buttonSubmit.setEnabled(true);
                buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }else {
                buttonSubmit.setEnabled(false);
                buttonSubmit.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            }
        }
    }

    /**
     * Fetches the user's saved addresses and switches between the progress bar, the list and the
     * error panel. Try Again is made visible here because the empty-result branch hides it.
     */
    private void loadShippingAddress(Context context){

        if (Utils.isOnline(this)){

            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerViewShippingAddress.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);

            apiService.shippingAddressList(User.userId, AppConfig.timestamp()).enqueue(new Callback<ShippingAddressListResponse>() {
                @Override
                public void onResponse(Call<ShippingAddressListResponse> call, Response<ShippingAddressListResponse> response) {
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);

                        // The list is cleared only after an HTTP success; on the error paths it
                        // keeps its old rows but the RecyclerView is hidden.
                        shippingAddressList.clear();

                        // The status inside the body is checked separately from the HTTP code;
                        // only 200 means items are present.
                        if (response.body().getStatus() == 200){

                            ArrayList<ShippingAddressListResponse.Item> itemList = response.body().getItems();

                            for (int i=0; i<itemList.size(); i++){
                                ShippingAddress model = new ShippingAddress();

                                model.addressId = itemList.get(i).getAddressId();
                                // Null text fields become empty strings, so later code that copies
                                // these fields into a request never sees null from here.
                                model.addressLine1 = itemList.get(i).getAddressLine1()==null?"":itemList.get(i).getAddressLine1();
                                model.district = itemList.get(i).getDistrict()==null?"":itemList.get(i).getDistrict();
                                model.city = itemList.get(i).getCity()==null?"":itemList.get(i).getCity();
                                model.state = itemList.get(i).getState()==null?"":itemList.get(i).getState();
                                model.country = itemList.get(i).getCountry()==null?"":itemList.get(i).getCountry();
                                model.zipCode = itemList.get(i).getZipCode()==null?"":itemList.get(i).getZipCode();

                                shippingAddressList.add(model);
                            }

                            shippingAddressAdapter.notifyDataSetChanged();

                            // An empty result shows the not-found panel and hides Try Again.
                            if (shippingAddressList.size() > 0){
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerViewShippingAddress.setVisibility(View.VISIBLE);
                            }else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.shipping_address_not_found_in_your_account));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerViewShippingAddress.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }

                        }else {
                            // The server message is compared as text, ignoring case. An unknown
                            // account clears the stored user and shows an alert that finishes the
                            // activity.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")){
                                User.clear(context);
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            }else{
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerViewShippingAddress.setVisibility(View.GONE);
                            }
                        }

                    }else {
                        // HTTP 401 means the session is gone, so the stored user is cleared before
                        // the finishing alert.
                        if (response.code() == 401){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewShippingAddress.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShippingAddressListResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // A transport failure shows the throwable's own message as the description.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerViewShippingAddress.setVisibility(View.GONE);
                }
            });

        }else {
            // Offline: the network-error panel is shown and Try Again keeps whatever visibility it
            // had, so the user can retry.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerViewShippingAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the order from the current state: counts as they read in the TextViews at the time of
     * the tap, and the selected ShippingAddress copied field by field into an Address.
     */
    private void requestRFIDFOBCard(Context context){

        if (Utils.isOnline(context)){
            // A progress dialog is shown here and hidden first thing in both callbacks, whatever
            // the outcome.
            Alert.showProgress(context);

            Address address = new Address();
            address.addressId = shippingAddress.addressId;
            address.addressLine1 = shippingAddress.addressLine1;
            address.district = shippingAddress.district;
            address.city = shippingAddress.city;
            address.state = shippingAddress.state;
            address.country = shippingAddress.country;
            address.zipCode = shippingAddress.zipCode;

            RFIDRequest request = new RFIDRequest();
            request.noOfRFIDCards = Integer.valueOf(textViewRFIDCount.getText().toString());
            request.noOfFOBCards = Integer.valueOf(textViewFOBCount.getText().toString());
            request.address = address;

            apiService.requestRFIDFOBCard(request).enqueue(new Callback<RFIDRequestResponse>() {
                @Override
                public void onResponse(Call<RFIDRequestResponse> call, Response<RFIDRequestResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);

                        // On status 200 the account balance is refreshed and the success alert
                        // shows the order id returned in the data.
                        if (response.body().getStatus() == 200){

                            AutoRefresh.accountBalance(context, true);
                            Alert.alertRFIDRequestSuccess(context, response.body().getData().getOrderId());

                        }

                        else if (response.body().getMessage().equalsIgnoreCase("RFID request is in progress")){
                            Alert.alertOkButton(context, null, getString(R.string.rfid_card_request_in_progress));
                        }

                        else if (response.body().getMessage().equalsIgnoreCase("Activated 5 RFID Cards exists")){
                            Alert.alertOkButton(context, null, getString(R.string.activated_5_rfid_cards_exists));
                        }

                        else if (response.body().getMessage().equalsIgnoreCase("Insufficient Balance")){
                            Alert.alertAddCard(RequestRFIDActivity.this);
                        }

                        else if (response.body().getMessage().equalsIgnoreCase(AppConfig.NEGATIVE_BALANCE) ||
                                response.body().getMessage().equalsIgnoreCase(AppConfig.BLACKLISTED) ||
                                response.body().getMessage().equalsIgnoreCase("Payment Failed")){
                            // Marking the user as blacklisted makes later taps on submit show the
                            // pay-due alert directly.
                            User.blackList = true;
                            Alert.alertPayDue(RequestRFIDActivity.this);
                        }

                        else {
                            if (response.code() == 401){
                                User.clear(context);
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                            }else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        }

                    }else {
                        // Non-2xx replies: 401 clears the session and finishes; any other code
                        // shows a generic server-failure alert.
                        if (response.code() == 401){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFIDRequestResponse> call, Throwable t) {
                    Alert.hideProgress();
                    // Network failures show a snackbar anchored on the submit button.
                    Alert.snackbarOk(buttonSubmit, getString(R.string.server_failed));
                }
            });

        }else Alert.snackbarOk(buttonSubmit, getString(R.string.no_internet_connection));

    }

    /**
     * Reads an "action" extra and, for select and delete, a "position" index into
     * shippingAddressList. An unknown action, or any exception such as missing extras or a
     * position out of range, finishes the activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(RequestRFIDActivity.class.getName())){
                try {
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.CONFIG_UPDATED)){

                        total();

                    }else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.SELECT)){

                        // Stores the list's own object as the selection, and total() then enables
                        // submit if at least one item is chosen.
                        shippingAddress = shippingAddressList.get(intent.getExtras().getInt("position"));
                        total();

                    }else if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.DELETE)){

                        // The ids are compared before removal, so when the selected row is the one
                        // deleted, the selection is reset and the total() below disables submit.
                        if (shippingAddress.addressId == shippingAddressList.get(intent.getExtras().getInt("position")).addressId){
                            shippingAddress = new ShippingAddress();
                        }

                        // getInt returns an int, so this removes by index rather than by object.
                        shippingAddressList.remove(intent.getExtras().getInt("position"));
                        shippingAddressAdapter.notifyDataSetChanged();
                        total();

                        // Panel visibility is worked out again after removal; removing the last
                        // address shows the not-found panel just as an empty fetch does.
                        if (shippingAddressList.size() > 0){
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.GONE);
                            recyclerViewShippingAddress.setVisibility(View.VISIBLE);
                        }else {
                            imageViewError.setImageResource(R.drawable.ic_item_not_found);
                            textViewErrorTitle.setText(getString(R.string.record_not_found));
                            textViewErrorDescription.setText(getString(R.string.shipping_address_not_found_in_your_account));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewShippingAddress.setVisibility(View.GONE);
                            buttonTryAgain.setVisibility(View.GONE);
                        }

                    }else {
                        finish();
                    }
                }catch (Exception e){
                    finish();
                }
            }
        }
    };

}
