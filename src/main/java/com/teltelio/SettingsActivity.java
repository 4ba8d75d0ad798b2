/*
 * Shows and edits the signed-in user's three notification settings and the app language. Each time
 * the screen resumes it checks the session and fetches the settings, switching the view among a
 * progress bar, an error panel with a retry button, and the settings scroll view with its save
 * button; saving sends the three switch states back. Checking a language radio button opens a
 * confirm dialog, and a confirmed code is sent to the server, stored locally and followed by an
 * app restart, while a failure puts the stored language back. The radioListenersEnabled flag is
 * shared by the dialog, the listeners and restoreLanguage so that radio changes made in code do
 * not open the dialog again. A broadcast whose action is this class's name closes the screen.
 */
package com.teltelio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.SettingsRequest;
import com.teltelio.API.SettingsResponse;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataProcessor;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private ImageButton imageButtonSave;
    private RadioButton radioButtonEnglish;
    private RadioButton radioButtonSpanish;
    private Switch switchChargerBecomeAvailable;
    private Switch switchChargingSessionInterrupted;
    private Switch switchRfidStatusUpdatesReceived;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;
    private ScrollView scrollView;

    /**
     * Language code the screen treats as current. It is loaded from storage in onCreate, replaced
     * by the chosen code when the dialog is confirmed and before the server call, and reset from
     * storage by restoreLanguage when that call does not succeed.
     */
    private String language = "es";
    /**
     * Guards the radio listeners. It is cleared while the confirm dialog is open, so calling
     * setChecked from the cancel branch does not start a second dialog. Both buttons set it back
     * to true.
     */
    private Boolean radioListenersEnabled = true;
    private DataProcessor dataProcessor;
    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context passes through LocaleHelper.onAttach before the activity uses it, so strings
        // fetched later by getString come from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonSave = findViewById(R.id.imageButtonSave);

        radioButtonEnglish = findViewById(R.id.radioButtonEnglish);
        radioButtonSpanish = findViewById(R.id.radioButtonSpanish);

        switchChargerBecomeAvailable = findViewById(R.id.switchChargerBecomeAvailable);
        switchChargingSessionInterrupted = findViewById(R.id.switchChargingSessionInterrupted);
        switchRfidStatusUpdatesReceived = findViewById(R.id.switchRfidStatusUpdatesReceived);

        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        scrollView = findViewById(R.id.scrollView);

        // Pushes the action bar down by the status bar height, read through Utils, by rewriting
        // its top margin.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        dataProcessor = new DataProcessor(this);
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starting state shows only the error panel. onResume runs after onCreate and either
        // finishes or calls getSettings, which replaces this state.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        imageButtonSave.setVisibility(View.GONE);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The radio buttons are set before any listener is attached, so this first setChecked
        // cannot open the confirm dialog. Any stored value other than "es" checks English.
        language = dataProcessor.getString(AppConfig.LANGUAGE, "es");
        if (language.equals("es")) {
            radioButtonEnglish.setChecked(false);
            radioButtonSpanish.setChecked(true);
        } else {
            radioButtonEnglish.setChecked(true);
            radioButtonSpanish.setChecked(false);
        }

        radioButtonEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener runs on both checking and unchecking. Only a change to checked,
                // while listeners are enabled, opens the dialog, so the button being unchecked
                // does nothing.
                if (radioButtonEnglish.isChecked() && radioListenersEnabled) {
                    confirm("en");
                }
            }
        });

        radioButtonSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (radioButtonSpanish.isChecked() && radioListenersEnabled) {
                    confirm("es");
                }
            }
        });

        imageButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSettings(SettingsActivity.this);
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSettings(SettingsActivity.this);
            }
        });

        // Receiver is matched on this class's name as the action and is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(SettingsActivity.class.getName()));

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are fetched on every resume, not once. Coming back to the screen therefore
        // overwrites the switches with server values and drops any toggles that were not saved.
        if (!User.session()) {
            finish();
        } else {
            getSettings(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // swallowed so onDestroy still completes.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
    }

    /**
     * The dialog cannot be dismissed, so one of its two buttons always runs and both set
     * radioListenersEnabled back to true. Example: stored "es", user taps English, confirm("en")
     * runs and disables listeners. On cancel the field is still "es", Spanish is checked again
     * without a second dialog, and then listeners are enabled.
     */
    private void confirm(String language) {

        radioListenersEnabled = false;
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.change_language))
                .setMessage(getString(R.string.do_you_want_to_change_language))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The field is assigned before setLanguage because setLanguage
                                // reads it for the request body. Listeners are enabled again
                                // before the network call starts, not after it ends.
                                SettingsActivity.this.language = language;
                                dialog.cancel();
                                radioListenersEnabled = true;
                                setLanguage(SettingsActivity.this);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Tests the field, not the parameter: the field still holds the
                                // language in force before the dialog, which is the one to show
                                // again.
                                if (SettingsActivity.this.language.equals("es")) {
                                    radioButtonEnglish.setChecked(false);
                                    radioButtonSpanish.setChecked(true);
                                } else {
                                    radioButtonEnglish.setChecked(true);
                                    radioButtonSpanish.setChecked(false);
                                }
                                dialog.cancel();
                                radioListenersEnabled = true;
                            }
                        })
                .show();

    }

    /**
     * Offline goes straight to the network error panel. Online shows only the progress bar and
     * enqueues the request; the Retrofit callbacks update the views on the main thread.
     */
    private void getSettings(Context context) {

        if (Utils.isOnline(this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            imageButtonSave.setVisibility(View.GONE);
            apiService.getSettings(User.userId, AppConfig.ORG_ID, AppConfig.timestamp()).enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The server reports its own status in the body alongside the HTTP code. A
                        // 401 in either the body or the HTTP code clears the user and shows the
                        // session-expired alert through alertOkButtonWithFinishActivity.
                        if (response.body().getStatus() == 200) {

                            SettingsResponse.Settings settings = response.body().getSettings();
                            // Each switch takes the matching server flag; only this branch shows
                            // the scroll view and save button, so settings can be saved only after
                            // one successful fetch.
                            switchChargerBecomeAvailable.setChecked(settings.getStationAvailability());
                            switchChargingSessionInterrupted.setChecked(settings.getSessionEnds());
                            switchRfidStatusUpdatesReceived.setChecked(settings.getRfidStatus());
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            imageButtonSave.setVisibility(View.VISIBLE);

                        } else if (response.body().getStatus() == 401){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            // A successful HTTP reply whose body status is neither 200 nor 401
                            // shows the generic error panel; the retry button calls getSettings
                            // again.
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            imageButtonSave.setVisibility(View.GONE);
                        }
                    } else {
                        if (response.code() == 401){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText("");
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            imageButtonSave.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // A transport failure puts the throwable's message in the description, unlike
                    // the HTTP failure branch, which clears it.
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    imageButtonSave.setVisibility(View.GONE);
                }
            });
        } else {
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            imageButtonSave.setVisibility(View.GONE);
        }

    }

    /**
     * All three switch states are sent together in one request. Alert.showProgress is matched by
     * hideProgress at the start of both callbacks, so every outcome removes the progress view
     * before an alert or snackbar is shown.
     */
    private void setSettings(Context context) {

        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            SettingsRequest settingsRequest = new SettingsRequest();
            settingsRequest.stationAvailability = switchChargerBecomeAvailable.isChecked();
            settingsRequest.sessionEnds = switchChargingSessionInterrupted.isChecked();
            settingsRequest.rfidStatus = switchRfidStatusUpdatesReceived.isChecked();
            apiService.setSettings(settingsRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // On success the alert goes through alertOkButtonWithFinishActivity,
                            // the same helper used for an expired session, rather than the plain
                            // alertOkButton used for other errors.
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.settings_updated_successfully));
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                }
            });
        } else {
            // Snackbars are anchored on the save button, which is visible only when settings have
            // been loaded.
            Alert.snackbarOk(imageButtonSave, getString(R.string.no_internet_connection));
        }

    }

    /**
     * Only langId is filled in the request; the switch fields are left at their defaults. Every
     * non-401 failure path, including offline, calls restoreLanguage so the radio buttons and
     * field match storage again.
     */
    private void setLanguage(Context context) {

        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            SettingsRequest settingsRequest = new SettingsRequest();
            settingsRequest.langId = language;
            apiService.languageSettings(settingsRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            // The code is stored before the restart, so screens created afterward
                            // read the new value from storage, as onCreate does here.
                            dataProcessor.setString(AppConfig.LANGUAGE, language);
                            Utils.doRestart(SettingsActivity.this);
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            restoreLanguage();
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            restoreLanguage();
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    restoreLanguage();
                    Alert.snackbarOk(imageButtonSave, getString(R.string.server_failed));
                }
            });
        } else {
            restoreLanguage();
            Alert.snackbarOk(imageButtonSave, getString(R.string.no_internet_connection));
        }

    }

    /**
     * Puts back the language in force, in the field and on the radio buttons, after a change
     * that did not go through.
     */
    private void restoreLanguage() {
        // Storage still holds the last language that was applied, because setLanguage writes it
        // only on a 200. Example: stored "es", user confirms "en", request fails, so the field
        // returns to "es" and Spanish is checked.
        language = dataProcessor.getString(AppConfig.LANGUAGE, "es");
        // Listeners are disabled around setChecked so that checking a button here does not open
        // the confirm dialog.
        radioListenersEnabled = false;
        (language.equals("es") ? radioButtonSpanish : radioButtonEnglish).setChecked(true);
        radioListenersEnabled = true;
    }

    // BroadcastReceiver
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the same class name used in the filter registered in
            // onCreate; a match closes the screen.
            if (intent.getAction().equals(SettingsActivity.class.getName())){
                finish();
            }
        }
    };

}
