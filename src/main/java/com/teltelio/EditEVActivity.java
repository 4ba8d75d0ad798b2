/*
 * Lets the user edit one saved electric vehicle and send the changes to the server. The vehicle
 * arrives as JSON in the "ev" intent extra. onCreate parses it, fills the year, connector and
 * vehicle type spinners and the make and model fields from it, and wires the update button. That
 * button validates the form, then editEV builds an EVRequest and enqueues it through the
 * authenticated Retrofit client. The screen closes itself after a successful save, when a
 * broadcast whose action is this class's name arrives, or when onResume finds no user session.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.EVRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.EV;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEVActivity extends AppCompatActivity {

    private ApiInterface apiService;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private Spinner spinnerYear, spinnerConnectorType, spinnerVehicleType;
    private EditText editTextMake, editTextModel;
    private Button buttonUpdate;

    /**
     * Vehicle being edited, parsed once in onCreate; its evId identifies the record in the
     * request, and its other fields only seed the form.
     */
    private EV ev;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything else uses it, so the
        // getString and getResources calls below resolve against the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ev);

        // A missing extras bundle or unparsable JSON throws here; the screen then closes and
        // returns before any view, listener or receiver is set up.
        try{ ev = new Gson().fromJson(getIntent().getExtras().getString("ev"), EV.class); }
        catch (Exception e){ onBackPressed(); return; }

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        spinnerYear = findViewById(R.id.spinnerYear);
        spinnerConnectorType = findViewById(R.id.spinnerConnectorType);
        spinnerVehicleType = findViewById(R.id.spinnerVehicleType);
        editTextMake =  findViewById(R.id.editTextMake);
        editTextModel =  findViewById(R.id.editTextModel);
        buttonUpdate =  findViewById(R.id.buttonUpdate);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Position 0 holds the prompt, followed by each year from the current one down to 2005
        // inclusive, newest first; the update handler treats position 0 as no year chosen.
        List<String> yearsList = new ArrayList<String>();
        yearsList.add(getString(R.string.select_year));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        while(year >= 2005)
        {
            yearsList.add(String.valueOf(year));
            year--;
        }

        final String[] years = yearsList.toArray(new String[yearsList.size()]);

        ArrayAdapter<String> arrayAdapterYear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        arrayAdapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(arrayAdapterYear);

        // As with the year list, the update handler rejects position 0 of the connector and
        // vehicle type spinners.
        ArrayAdapter<String> arrayAdapterConnector = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.connector_types));
        final ArrayAdapter<String> arrayAdapterVehicle = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.vehicle_types));

        editTextMake.setText(ev.make);
        editTextModel.setText(ev.model);
        // getPosition matches the stored year against the labels by string equality; the vehicle
        // type below is matched the same way, by its label, while the connector type needs the
        // code lookup in the loop.
        spinnerYear.setSelection(arrayAdapterYear.getPosition(ev.year));
        // ev.connectorType holds the code that editEV sends, so each label is matched by its code.
        for (int i = 0; i < arrayAdapterConnector.getCount(); i++)
            if (Utils.connectorTypeCode(this, arrayAdapterConnector.getItem(i)).equals(ev.connectorType))
                spinnerConnectorType.setSelection(i);
        spinnerVehicleType.setSelection(arrayAdapterVehicle.getPosition(ev.vehicleType));

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(EditEVActivity.this);

                // Checks run top to bottom and stop at the first failure, shown in a snackbar;
                // only a form that passes all five reaches editEV.
                if(spinnerYear.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(view, getString(R.string.select_year_));
                else if(editTextMake.getText().toString().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_vehicle_make));
                else if(editTextModel.getText().toString().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.enter_vehicle_model));
                else if(spinnerConnectorType.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(view, getString(R.string.select_connector_type));
                else if(spinnerVehicleType.getSelectedItemPosition() == 0)
                    Alert.snackbarOk(view, getString(R.string.select_vehicle_type));
                else
                    editEV(EditEVActivity.this);
            }
        });

        // Registered last, so the early return on bad extras skips it; onDestroy relies on its
        // catch for that case.
        registerReceiver(broadcastReceiver, new IntentFilter(EditEVActivity.class.getName()));
    }

    /**
     * Lets any code that sends a broadcast whose action is this class's name close this screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(EditEVActivity.class.getName()))
               finish();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume, so the screen closes when User.session() reports false on
        // return from the background too.
        if(!User.session())
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as after the early return in onCreate; the catch keeps onDestroy from
        // failing then.
        try{ unregisterReceiver(broadcastReceiver); }
        catch (Exception e){}
    }

    /**
     * Builds the request from the form as it stands and sends it asynchronously, or only shows a
     * snackbar when offline. Make and model are trimmed, year and vehicle type go as their shown
     * labels, and the connector label is converted to its code.
     */
    private void editEV(final Context context)
    {
        if(Utils.isOnline(context))
        {
            Alert.showProgress(context);

            EVRequest evRequest = new EVRequest();
            evRequest.vehicleId = ev.evId;
            evRequest.year =  spinnerYear.getSelectedItem().toString();
            evRequest.make =  Utils.leftRightTrim(editTextMake.getText().toString());
            evRequest.model =  Utils.leftRightTrim(editTextModel.getText().toString());
            evRequest.connectorType = Utils.connectorTypeCode(context, spinnerConnectorType.getSelectedItem().toString());
            evRequest.vehicleType = spinnerVehicleType.getSelectedItem().toString();

            apiService.editEV(evRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                    // Hidden before any branch, so every server outcome removes the progress
                    // indicator.
                    Alert.hideProgress();

                    if(response.isSuccessful())
                    {
                        Utils.printResponseTime(response);

                        // An HTTP success still carries its own status field: 200 confirms the
                        // save, 401 ends the session, and other replies are told apart by their
                        // message text, compared ignoring case and shown as localized alerts.
                        if(response.body().getStatus() == 200)
                        {
                            Toast.makeText(context, getString(R.string.ev_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else if(response.body().getStatus() == 401)
                        {
                            // Same handling as an HTTP 401 below: stored user data is cleared,
                            // then an alert that finishes the activity is shown.
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }
                        else if(response.body().getMessage().equalsIgnoreCase("Record Not Found"))
                            Alert.alertOkButton(context, null, getString(R.string.record_not_found));
                        else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter make"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_make));
                        else if(response.body().getMessage().equalsIgnoreCase("Invalid parameter model"))
                            Alert.alertOkButton(context, null, getString(R.string.invalid_model));
                        else
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                    }
                    else if(response.code() == 401)
                    {
                        User.clear(context);
                        Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                    }
                    else
                        Alert.alertOkButton(context, null, getString(R.string.server_failed));

                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // Network or conversion failure; the snackbar is anchored to the update button
                    // because no clicked view is in scope here.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdate, getString(R.string.server_failed));
                }
            });
        }
        else
            Alert.snackbarOk(buttonUpdate, getString(R.string.no_internet_connection));
    }

}
