/*
 * Lets the user pick a location, either by choosing a place suggestion in the search box, which is
 * geocoded off the main thread, or by tapping the current-location button, and sends the chosen
 * coordinates back by broadcast before finishing. On creation it requests fine location permission
 * or reads the position at once. When no position can be read, alertGPSSettings checks the
 * location settings through Play services and may show a resolution dialog or a settings prompt. A
 * successful resolution comes back in onActivityResult, which relaunches the screen with the
 * onReturnResult flag, so a pending current-location request is retried without further input. The
 * googleApiClient field is shared state: alertGPSSettings builds a client only while it is null,
 * and both the GPS broadcast receiver and a refused resolution disconnect and clear it.
 */
package com.teltelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teltelio.Adapter.GooglePlacesAutocompleteAdapter;
import com.teltelio.Class.LatLng;
import com.teltelio.Custom.ClearableAutoCompleteTextView;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.GPSTracker;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Implements LocationManager and GoogleApiClient callbacks. Of these, only onLocationChanged has a
 * body, and the connection callbacks are empty.
 */
public class SearchLocationActivity extends AppCompatActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ImageButton imageButtonBack;
    private ClearableAutoCompleteTextView searchBox;
    private Button buttonCurrentLocation;

    /**
     * Holds the last position read by locationFound or onLocationChanged, starting from a default
     * LatLng.
     */
    private LatLng latLng = new LatLng();
    private GooglePlacesAutocompleteAdapter mGooglePlaceAdapter;

    /**
     * Built lazily by alertGPSSettings. While it is non-null, a second settings check is never
     * started, so it has to be cleared before the user can be prompted again.
     */
    private GoogleApiClient googleApiClient;
    /**
     * When true, the current position is fetched during onCreate and returned immediately. It is
     * carried across restartActivity as an intent extra.
     */
    private boolean onReturnResult =  false;

    @Override
    protected void attachBaseContext(Context base) {

        // Wraps the base context through LocaleHelper before the activity attaches it, so the
        // strings used in toasts and dialogs resolve from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        // The layout supplies its own back button, so the framework action bar is hidden.
        getSupportActionBar().hide();

        try {

            // A missing extra yields false. The empty catch also leaves the flag false if reading
            // the intent fails.
            onReturnResult = getIntent().getBooleanExtra("onReturnResult", false);
        }

        catch(Exception e) {}

        imageButtonBack = findViewById(R.id.imageButtonBack);
        searchBox = findViewById(R.id.searchBox);
        buttonCurrentLocation = findViewById(R.id.buttonCurrentLocation);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // Suggestions come from GooglePlacesAutocompleteAdapter. The click listener below casts
        // each item to String, so the adapter's items must be strings or the cast throws.
        mGooglePlaceAdapter = new GooglePlacesAutocompleteAdapter(this, R.layout.layout_textview);
        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {

                // Clearing only empties the text; nothing is returned and the activity stays open.
                searchBox.setText("");
            }
        });

        searchBox.setAdapter(mGooglePlaceAdapter);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The keyboard is hidden before the lookup starts, so it is out of the way whether
                // a result or a toast follows.
                Utils.hideKeyBoard(SearchLocationActivity.this);

                final String location = (String) parent.getItemAtPosition(position);
                // Up to three matches are requested but only the first is used. If geocoding
                // throws IOException, list stays null, so the size() call below throws and the
                // outer catch shows the same toast as an empty result. Geocoding waits on the
                // network, so it runs off the main thread and the result is handled back on it.
                final Geocoder gc = new Geocoder(getBaseContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<android.location.Address> list = null;

                        try {

                            list = gc.getFromLocationName(location, 3);
                        }

                        catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Copied into a final local so the UI-thread runnable can capture it.
                        final List<android.location.Address> found = list;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (found.size() != 0) {

                                        android.location.Address address = found.get(0);

                                        if (address != null) {

                                            // A non-null first address is broadcast, and
                                            // returnResult finishes the activity. A null first
                                            // entry does nothing and leaves the screen open.
                                            returnResult(new LatLng(address.getLatitude(), address.getLongitude()));
                                        }
                                    }

                                    else {

                                        Toast.makeText(getApplicationContext(), getString(R.string.somthing_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                catch(Exception e) {

                                    Toast.makeText(getApplicationContext(), getString(R.string.somthing_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        buttonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records that the user asked for a result. If the settings resolution later
                // succeeds, restartActivity passes this flag on, so the new instance answers the
                // request itself.
                onReturnResult = true;
                getCurrentLocationData();
            }
        });

        // Without the permission, the request is sent, and locationFound runs from
        // onRequestPermissionsResult once it is granted. With it, the position is read straight
        // away, which may start the settings check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    AppConfig.LOCATION_REQUEST_CODE);
        }

        else {

            locationFound();
        }

        // True only when launched with the extra, which restartActivity sets. In that case the
        // screen returns the position without user input.
        if(onReturnResult) {

            getCurrentLocationData();
        }

        // Listens for location provider changes for the whole life of the activity; onDestroy
        // unregisters it.
        registerReceiver(gpsBroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code is the one alertGPSSettings passes to startResolutionForResult.
        if(requestCode == AppConfig.GPS_ACCESS_PERMISSIONS_REQUEST) {

            if(resultCode == RESULT_OK) {

                // With the settings now satisfied, the activity is relaunched so onCreate reads
                // the position again.
                restartActivity();
            }

            else if(resultCode != RESULT_OK) {

                // On refusal, the flag is reset and the client disconnected and cleared. A later
                // tap on the current-location button can therefore start a fresh settings check
                // instead of being blocked by the old client.
                onReturnResult = false;
                if (googleApiClient != null) googleApiClient.disconnect();
                googleApiClient = null;
                Toast.makeText(getApplicationContext(), getString(R.string.enable_GPS_for_better_user_experience), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConfig.LOCATION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                // Permission is checked again before reading the location, then locationFound
                // refreshes latLng or starts the settings check.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    locationFound();
                }
            }

            return;
        }

        if (requestCode == AppConfig.LOCATION_REQUEST_CODE) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Stores the reported position, then calls locationFound. That call builds a new tracker
        // and overwrites latLng with its reading, or starts the settings check when it cannot get
        // a location.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationFound();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the empty catch absorbs that.
        if (googleApiClient != null) googleApiClient.disconnect();

        try {

            unregisterReceiver(gpsBroadcastReceiver);
        }

        catch(Exception e) {}
    }

    /**
     * Runs on every provider change. When GPS is reported off, the client is disconnected and
     * cleared, so the next alertGPSSettings call builds a new one and checks the settings again.
     */
    BroadcastReceiver gpsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {

               if(!Utils.isGpsEnabled(SearchLocationActivity.this)) {

                   if (googleApiClient != null) googleApiClient.disconnect();
                   googleApiClient = null;
               }
            }
        }
    };

    /**
     * Returns the tracker's reading immediately, and so finishes, when its canGetLocation flag is
     * set. Otherwise it falls back to the settings check and leaves the activity open.
     */
    private void getCurrentLocationData() {

        GPSTracker gpsTracker = new GPSTracker(this);

        if (gpsTracker.canGetLocation) {

            returnResult(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()));
        }

        else {

            alertGPSSettings();
        }
    }

    /**
     * Returns true when fine location is granted. Otherwise it requests the permission under
     * LOCATION_PERMISSIONS_REQUEST and returns false without waiting for the answer; both
     * rationale branches send the same request.
     */
    private boolean checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppConfig.LOCATION_PERMISSIONS_REQUEST);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppConfig.LOCATION_PERMISSIONS_REQUEST);
            }

            return false;

        } else {

            return true;
        }
    }


    /**
     * Refreshes latLng from a new tracker without returning it to any caller. When no location is
     * available, the only visible effect is the settings check.
     */
    private void locationFound() {

        GPSTracker gpsTracker = new GPSTracker(this);

        if (gpsTracker.canGetLocation) {

            latLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        }

        else {

            alertGPSSettings();
        }
    }

    private void alertGPSSettings() {

        // The whole check is skipped while a client exists, so repeated calls from locationFound
        // and getCurrentLocationData produce at most one dialog per client.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            // The request asks for high accuracy with a 30,000 ms interval and a 5,000 ms fastest
            // interval. It is only used to test the device settings; no location updates are
            // requested with it.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                    .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // All location settings are satisfied.
                        task.getResult(ApiException.class);
                    } catch (ApiException exception) {
                        // Status codes other than the two handled cases leave the screen
                        // unchanged. The client also stays non-null, so no new check starts until
                        // it is cleared.
                        switch (exception.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog
                                try {
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    ((ResolvableApiException) exception).startResolutionForResult(SearchLocationActivity.this, AppConfig.GPS_ACCESS_PERMISSIONS_REQUEST);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error
                                } catch (ClassCastException e) {
                                    // Ignore, should be an impossible error.
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings can't be changed from here, so offer the system settings screen
                                try {

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchLocationActivity.this, R.style.AlertDialogStyle);
                                    alertDialog.setTitle(getString(R.string.gps_settings));
                                    alertDialog.setMessage(getString(R.string.gps_not_enabled_do_you_want_to_go_settings));
                                    // Not cancelable, so the dialog closes only through one of its
                                    // two buttons.
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // Opens the system location source settings without
                                            // waiting for a result.
                                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });

                                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    alertDialog.show();
                                }

                                catch(Exception e) {}
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reuses the launching intent, so any other extras it carries survive. The onReturnResult
     * extra is overwritten before a fresh instance starts and this one finishes.
     */
    private void restartActivity() {

        Intent intent = getIntent();
        intent.putExtra("onReturnResult", onReturnResult);
        startActivity(intent);

        finish();
    }

    /**
     * The action is NearMeActivity's class name and the package is this app's, so only this app's
     * receiver registered for that action gets the result. The latitude and longitude extras carry the chosen point.
     */
    private void returnResult(LatLng latLng) {

        Intent intent = new Intent(NearMeActivity.class.getName());
        // The action extra and a status of true mark this as a result. Failed lookups send no
        // broadcast; they show a toast and leave the screen open instead.
        intent.putExtra("action", AppConfig.ACTIVITY_RESULT);
        intent.putExtra("status", true);
        intent.putExtra("latitude", latLng.latitude);
        intent.putExtra("longitude", latLng.longitude);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
        // Finishing right after the broadcast means each result is sent once, and the user returns
        // to the previous screen.
        finish();
    }
}
