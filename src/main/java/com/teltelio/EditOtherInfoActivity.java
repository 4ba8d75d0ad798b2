/*
 * Edits the signed-in user's marital status and profession, seeding the form from
 * User.additionalInfo and sending changes through the authenticated API. Marital status is picked
 * from a dialog over marital_status_list; choosing index 3 reveals a free-text field. setData maps
 * the stored value back to a label, and updateAdditionalInfo maps labels to fixed English values
 * before sending. After a reply with status 200, the sent values are copied into
 * User.additionalInfo, AutoRefresh.profileUpdate runs and the screen closes. A broadcast whose
 * action is this class's name, or a missing session on resume, also closes it.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.EditProfileRequest;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditOtherInfoActivity extends AppCompatActivity {

    private ApiInterface apiService;
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private Button buttonUpdate;
    private TextView textViewMaritalStatus;
    private EditText editTextMaritalStatus, editTextProfession;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper, so the localized labels compared below come
        // from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_other_info);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewMaritalStatus = findViewById(R.id.textViewMaritalStatus);
        editTextMaritalStatus =  findViewById(R.id.editTextMaritalStatus);
        editTextProfession =  findViewById(R.id.editTextProfession);
        buttonUpdate =  findViewById(R.id.buttonUpdate);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Hidden by default; setData or a dialog choice of index 3 makes it visible.
        editTextMaritalStatus.setVisibility(View.GONE);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textViewMaritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items = getResources().getStringArray(R.array.marital_status_list);
                AlertDialog.Builder builder = new AlertDialog.Builder(EditOtherInfoActivity.this);
                builder.setTitle(getString(R.string.select_marital_status));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        textViewMaritalStatus.setText(items[item].toString());
                        dialog.dismiss();

                        // Index 3 is the free-text choice. Any other pick hides the field again
                        // but keeps its text, which updateAdditionalInfo then ignores.
                        if(item == 3)
                            editTextMaritalStatus.setVisibility(View.VISIBLE);
                        else
                            editTextMaritalStatus.setVisibility(View.GONE);
                    }
                }).show();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(EditOtherInfoActivity.this);

                final String[] maritalStatuses = getResources().getStringArray(R.array.marital_status_list);

                // Checks stop at the first failure. The free-text status, when index 3 is shown,
                // and the profession each need at least two characters, measured on the raw text
                // before the trimming done when sending.
                if(textViewMaritalStatus.getText().toString().length() == 0)
                    Alert.snackbarOk(view, getString(R.string.select_marital_status));
                else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatuses[3]) && editTextMaritalStatus.getText().toString().length() < 2)
                    Alert.snackbarOk(view, getString(R.string.invalid_marital_status));
                else if(editTextProfession.getText().toString().length() < 2)
                    Alert.snackbarOk(view, getString(R.string.invalid_profession));
                else
                    updateAdditionalInfo(EditOtherInfoActivity.this);
            }
        });

        // Runs after the listeners are set; it may make the free-text field visible again for a
        // custom stored status.
        setData();
        registerReceiver(broadcastReceiver, new IntentFilter(EditOtherInfoActivity.class.getName()));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(EditOtherInfoActivity.class.getName()))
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

        if(!User.session())
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{ unregisterReceiver(broadcastReceiver); }
        catch (Exception e){}
    }

    /**
     * Maps the stored status, matched ignoring case in English or Spanish, to the localized label.
     * Example: stored "Casado" shows the married label and leaves the field hidden. Any other
     * value, including a custom one, shows the other label and reveals the field.
     */
    protected void setData()
    {
        if(User.additionalInfo.maritalStatus.equalsIgnoreCase("Married") ||
                User.additionalInfo.maritalStatus.equalsIgnoreCase("Casado"))
            textViewMaritalStatus.setText(getString(R.string.married));
        else if(User.additionalInfo.maritalStatus.equalsIgnoreCase("Single") ||
                User.additionalInfo.maritalStatus.equalsIgnoreCase("Soltero"))
            textViewMaritalStatus.setText(getString(R.string.single));
        else if(User.additionalInfo.maritalStatus.equalsIgnoreCase("Divorced") ||
                User.additionalInfo.maritalStatus.equalsIgnoreCase("Divorciado"))
            textViewMaritalStatus.setText(getString(R.string.divorced));
        else
        {
            textViewMaritalStatus.setText(getString(R.string.other));
            editTextMaritalStatus.setVisibility(View.VISIBLE);
        }

        // Filled with the raw stored value in every case; when a fixed status matched, the field
        // stays hidden and its text is only sent if the user switches to index 3.
        editTextMaritalStatus.setText(User.additionalInfo.maritalStatus);
        editTextProfession.setText(User.additionalInfo.profession);
    }

    private void updateAdditionalInfo(final Context context)
    {
        if(Utils.isOnline(context))
        {
            Alert.showProgress(context);

            final EditProfileRequest editProfileRequest = new EditProfileRequest();
            editProfileRequest.userInfo.userId = String.valueOf(User.userId);

            String[] maritalStatuses = getResources().getStringArray(R.array.marital_status_list);

            // Fallback used when the shown label matches none of the four entries. The chain below
            // overrides it: indexes 0 to 2 send fixed English values, and index 3 sends the
            // trimmed free text. Example: the label at index 1 sends "Single" whatever the hidden
            // field holds.
            editProfileRequest.additionalInfo.maritalStatus = editTextMaritalStatus.getText().toString();

            if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatuses[0]))
                editProfileRequest.additionalInfo.maritalStatus = "Married";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatuses[1]))
                editProfileRequest.additionalInfo.maritalStatus = "Single";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatuses[2]))
                editProfileRequest.additionalInfo.maritalStatus = "Divorced";
            else if(textViewMaritalStatus.getText().toString().equalsIgnoreCase(maritalStatuses[3]))
                editProfileRequest.additionalInfo.maritalStatus = Utils.leftRightTrim(editTextMaritalStatus.getText().toString());

            editProfileRequest.additionalInfo.profession = Utils.leftRightTrim(editTextProfession.getText().toString());

            Log.d("updateAdditionalInfo", new Gson().toJson(editProfileRequest));

            apiService.updateAdditionalInfo(editProfileRequest).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                    Alert.hideProgress();

                    if(response.isSuccessful())
                    {
                        Utils.printResponseTime(response);

                        if(response.body().getStatus() == 200)
                        {
                            // Local copy changes only after the server confirms with 200, and it
                            // takes the request values rather than rereading the form, so it
                            // matches exactly what was sent.
                            User.additionalInfo.maritalStatus = editProfileRequest.additionalInfo.maritalStatus;
                            User.additionalInfo.profession = editProfileRequest.additionalInfo.profession;

                            // Runs after User.additionalInfo already holds the new values.
                            AutoRefresh.profileUpdate(context);
                            Toast.makeText(getApplicationContext(),getString(R.string.other_info_updated_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else if(response.body().getStatus() == 401)
                        {
                            // Same handling as an HTTP 401 below: stored user data is cleared,
                            // then an alert that finishes the activity is shown.
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        }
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
                    // Network or conversion failure; the progress indicator is removed before the
                    // snackbar, which is anchored to the update button.
                    Alert.hideProgress();
                    Alert.snackbarOk(buttonUpdate, getString(R.string.server_failed));
                }
            });
        }
        else
            Alert.snackbarOk(buttonUpdate, getString(R.string.no_internet_connection));
    }


}
