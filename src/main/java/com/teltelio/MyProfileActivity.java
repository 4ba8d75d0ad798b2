/*
 * Shows the signed-in user's profile and refreshes it from the server. userDetails fetches the
 * user record, stores it in the static User state and then calls userInfo. userInfo only reads the
 * User fields and writes them into the text views. Three views take turns on screen: the progress
 * bar, the error panel and the scroll view with the profile. onResume also calls userInfo, so the
 * screen shows the locally held User data right away and again after the edit screens return. A
 * broadcast whose action is this class's name closes the screen.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.UserResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar, constraintLayoutStatusBar;
    private ImageButton imageButtonBack;
    private ScrollView scrollView;
    private TextView textViewProfileImage, textViewFullName, textViewMobile, textViewEmail, textViewAddress;
    private TextView textViewIDType, textViewIDNumber;
    private TextView textViewDistributionCompanyLabel, textViewDistributionCompany;
    private TextView textViewNISENumberLabel, textViewNISENumber, textViewRequiredDigitalInvoice;
    private TextView textViewInvoiceMailLabel, textViewInvoiceMail;
    private TextView textViewMaritalStatus, textViewProfession;
    private Button buttonUpdateProfile, buttonUpdateOtherInfo;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;

    /**
     * Retrofit service built once in onCreate from the authenticated client and reused by every
     * userDetails call, including retries.
     */
    private ApiInterface apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are loaded, so every getString call in this
        // activity resolves against the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        constraintLayoutStatusBar = findViewById(R.id.constraintLayoutStatusBar);
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewProfileImage = findViewById(R.id.textViewProfileImage);
        textViewFullName = findViewById(R.id.textViewFullName);
        textViewMobile = findViewById(R.id.textViewMobile);
        textViewEmail = findViewById(R.id.textViewEmail);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewIDType = findViewById(R.id.textViewIDType);
        textViewIDNumber = findViewById(R.id.textViewIDNumber);
        textViewDistributionCompanyLabel = findViewById(R.id.textViewDistributionCompanyLabel);
        textViewDistributionCompany = findViewById(R.id.textViewDistributionCompany);
        textViewNISENumberLabel = findViewById(R.id.textViewNISENumberLabel);
        textViewNISENumber = findViewById(R.id.textViewNISENumber);
        textViewRequiredDigitalInvoice = findViewById(R.id.textViewRequiredDigitalInvoice);
        textViewInvoiceMailLabel = findViewById(R.id.textViewInvoiceMailLabel);
        textViewInvoiceMail = findViewById(R.id.textViewInvoiceMail);
        textViewMaritalStatus = findViewById(R.id.textViewMaritalStatus);
        textViewProfession = findViewById(R.id.textViewProfession);
        buttonUpdateProfile = findViewById(R.id.buttonUpdateProfile);
        buttonUpdateOtherInfo = findViewById(R.id.buttonUpdateOtherInfo);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        scrollView = findViewById(R.id.scrollView);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // Starting state: the error panel is shown and the content is hidden. The userDetails call
        // at the end of onCreate replaces this straight away with either the progress state or the
        // offline error state.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        // Pushes the action bar down by the status bar height, so it sits below the status bar
        // instead of under it.
        lp.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(lp);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Runs on every scroll change. At the very top both bars are transparent over the
                // content. Once scrolled by even one pixel, they get opaque backgrounds so the
                // title stays readable.
                if (scrollView.getScrollY() == 0) {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_transparent);
                    constraintLayoutStatusBar.setBackgroundResource(R.drawable.action_bar_transparent);
                } else {
                    constraintLayoutActionBar.setBackgroundResource(R.drawable.action_bar_gray);
                    constraintLayoutStatusBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_overlay));
                }
            }
        });

        buttonUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screens change User data. When they close, onResume calls userInfo
                // again, so the values shown here are refreshed without another network call.
                Intent intent = new Intent(getBaseContext(), EditProfileActivity.class);
                startActivity(intent);
            }
        });

        buttonUpdateOtherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EditOtherInfoActivity.class);
                startActivity(intent);
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Call user details
                userDetails(MyProfileActivity.this);
            }
        });

        // Call user details
        userDetails(MyProfileActivity.this);

        // Registered with the fully qualified class name as the action, so any broadcast sent with
        // that action finishes this screen. onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(MyProfileActivity.class.getName()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the first. A lost session closes the screen instead
        // of rendering empty User data.
        if (!User.session()) {
            finish();
        } else {
            //Update user info
            userInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the system or from imageButtonBack, only finishes this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Any exception here is swallowed so onDestroy completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {}
    }

    /**
     * A field initializer, so the receiver already exists when onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MyProfileActivity.class.getName())) {
                finish();
            }
        }
    };

    /**
     * Fills every profile view from the static User fields. It calls length() and equals on those
     * strings directly, so User.address and User.additionalInfo and their string fields must be
     * non-null when it runs. Safe to call repeatedly: every view it touches is set on each call.
     */
    public void userInfo() {

        String strIDNumber = "";
        String strIDFirst = "";
        String strIDSecond = "";
        String strIDThird = "";

        textViewProfileImage.setText(User.profileImage());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Html.fromHtml renders entities or markup inside the name. The flagged overload
            // exists only from API 24, and legacy mode keeps the older overload's behaviour.
            textViewFullName.setText(Html.fromHtml(User.fullName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewFullName.setText(Html.fromHtml(User.fullName()));
        }

        //Mobile number
        if (User.address.countryCode.length() > 0) {
            // Country code and number are joined by one space, for example "+1" and "5550100" give
            // "+1 5550100". An empty country code shows the bare number.
            textViewMobile.setText(User.address.countryCode + " " + User.address.mobile);
        } else {
            textViewMobile.setText(User.address.mobile);
        }

        //Email
        textViewEmail.setText(User.email);

        //Address
        String strAddress = User.address.addressLine1;

        // Each non-empty part is appended after a comma, and the zip code after a dash. For
        // example, line "Main St", district "Centro", empty city, state "S", country "C" and zip
        // "10101" give "Main St, Centro, S, C - 10101". Empty parts leave no extra separators.
        if (User.address.district.length() > 0) {
            strAddress += ", " + User.address.district;
        }

        if (User.address.city.length() > 0) {
            strAddress += ", " + User.address.city;
        }

        if (User.address.state.length() > 0) {
            strAddress += ", " + User.address.state;
        }

        if (User.address.country.length() > 0) {
            strAddress += ", " + User.address.country;
        }

        if (User.address.zipCode.length() > 0) {
            strAddress += " - " + User.address.zipCode;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewAddress.setText(Html.fromHtml(strAddress, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewAddress.setText(Html.fromHtml(strAddress));
        }

        // ID Type & Number
        if (User.additionalInfo.cardNumber.length() > 0) {
            // strIDNumber starts as the raw card number and is reformatted below for some card
            // types.
            strIDNumber = User.additionalInfo.cardNumber;
        }

        // Card types match either the English or the Spanish label, ignoring case. A physical ID
        // is split as 1-4-rest, so "123456789" becomes "1-2345-6789". A number shorter than 5
        // characters makes substring throw; the catch leaves the raw number, and an empty number
        // stays "".
        if (User.additionalInfo.cardType.equalsIgnoreCase("Physical ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Física")) {
            textViewIDType.setText(getString(R.string.physical_id));

            try {
                strIDFirst = strIDNumber.substring(0, 1);
                strIDSecond = strIDNumber.substring(1, 5);
                strIDThird = strIDNumber.substring(5, strIDNumber.length());

                strIDNumber = strIDFirst + "-" + strIDSecond + "-" + strIDThird;
            } catch (Exception ex) {}
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("State institution") || User.additionalInfo.cardType.equalsIgnoreCase("Institución del Estado")) {
            // A state institution number is split as 1-3-rest, so "3101123456" becomes
            // "3-101-123456". A number shorter than 4 characters stays unformatted.
            textViewIDType.setText(getString(R.string.state_institution));

            try {
                strIDFirst = strIDNumber.substring(0, 1);
                strIDSecond = strIDNumber.substring(1, 4);
                strIDThird = strIDNumber.substring(4, strIDNumber.length());

                strIDNumber = strIDFirst + "-" + strIDSecond + "-" + strIDThird;
            } catch (Exception ex) {}
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("Legal ID") || User.additionalInfo.cardType.equalsIgnoreCase("Cédula Jurídica")) {
            // Uses the same 1-3-rest split as the state institution case: "3101654321" becomes
            // "3-101-654321".
            textViewIDType.setText(getString(R.string.legal_id));

            try {
                strIDFirst = strIDNumber.substring(0, 1);
                strIDSecond = strIDNumber.substring(1, 4);
                strIDThird = strIDNumber.substring(4, strIDNumber.length());

                strIDNumber = strIDFirst + "-" + strIDSecond + "-" + strIDThird;
            } catch (Exception ex) {}
        } else if (User.additionalInfo.cardType.equalsIgnoreCase("DIMEX") || User.additionalInfo.cardType.equalsIgnoreCase("DIMEX")) {
            // DIMEX numbers are shown exactly as stored, with no dashes added.
            textViewIDType.setText(getString(R.string.dimex));
        } else {
            // Any other card type, including an empty one, gets the "other" label, and the number
            // is shown unformatted.
            textViewIDType.setText(getString(R.string.other));
        }

        textViewIDNumber.setText(strIDNumber);

        // NISE number
        if (User.additionalInfo.niseNumber.length() > 0) {
            // NISE number, distribution company and profession each show "-" when empty, so the
            // row never appears blank.
            textViewNISENumber.setText(User.additionalInfo.niseNumber);
        } else {
            textViewNISENumber.setText("-");
        }

        // Company/Distributor
        if (User.additionalInfo.distributionCompany.length() > 0) {
            textViewDistributionCompany.setText(User.additionalInfo.distributionCompany);
        } else {
            textViewDistributionCompany.setText("-");
        }

        //Required digital invoice
        textViewRequiredDigitalInvoice.setText(getString(R.string.no));

        // Defaults to "no" on the line above and switches only when the flag is true, so each call
        // resets the text.
        if (User.additionalInfo.requiredDigitalInvoice) {
            textViewRequiredDigitalInvoice.setText(getString(R.string.yes));
        }

        //Invoice mail
        if (User.additionalInfo.invoiceEmail.length() == 0 || User.additionalInfo.invoiceEmail.equals(User.email)) {
            // The invoice email row is hidden when it is empty or identical to the account email.
            // The comparison is case-sensitive, so an address that differs only in case stays
            // visible. The text is still set below, even when the row is hidden.
            textViewInvoiceMailLabel.setVisibility(View.GONE);
            textViewInvoiceMail.setVisibility(View.GONE);
        } else {
            textViewInvoiceMailLabel.setVisibility(View.VISIBLE);
            textViewInvoiceMail.setVisibility(View.VISIBLE);
        }

        if (User.additionalInfo.invoiceEmail.length() > 0) {
            textViewInvoiceMail.setText(User.additionalInfo.invoiceEmail);
        } else {
            textViewInvoiceMail.setText("-");
        }

        //Marital status
        if (User.additionalInfo.maritalStatus.equalsIgnoreCase("Married") || User.additionalInfo.maritalStatus.equalsIgnoreCase("Casado")) {
            // Known statuses in either language get a localized label. Any other value, including
            // an empty one, is shown exactly as received.
            textViewMaritalStatus.setText(getString(R.string.married));
        } else if (User.additionalInfo.maritalStatus.equalsIgnoreCase("Single") || User.additionalInfo.maritalStatus.equalsIgnoreCase("Soltero")) {
            textViewMaritalStatus.setText(getString(R.string.single));
        } else if (User.additionalInfo.maritalStatus.equalsIgnoreCase("Divorced") || User.additionalInfo.maritalStatus.equalsIgnoreCase("Divorciado")) {
            textViewMaritalStatus.setText(getString(R.string.divorced));
        } else {
            textViewMaritalStatus.setText(User.additionalInfo.maritalStatus);
        }

        //Profession
        if (User.additionalInfo.profession.length() > 0) {
            textViewProfession.setText(User.additionalInfo.profession);
        } else {
            textViewProfession.setText("-");
        }

        //Company/Distributor & NISE Number: shown only for the configured country
        if (User.address.country.equalsIgnoreCase(AppConfig.COUNTRY_NAME)) {
            //Show
            textViewDistributionCompanyLabel.setVisibility(View.VISIBLE);
            textViewDistributionCompany.setVisibility(View.VISIBLE);
            textViewNISENumberLabel.setVisibility(View.VISIBLE);
            textViewNISENumber.setVisibility(View.VISIBLE);
        } else {
            //Hide
            textViewDistributionCompanyLabel.setVisibility(View.GONE);
            // Any country other than AppConfig.COUNTRY_NAME, including an empty one, hides both
            // rows. Their text was already set above, so only the visibility changes here.
            textViewDistributionCompany.setVisibility(View.GONE);
            textViewNISENumberLabel.setVisibility(View.GONE);
            textViewNISENumber.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user record from the server, or shows the offline error panel when there is no
     * connection. Retrofit delivers enqueue callbacks on the Android main thread, so the callbacks
     * below can update views directly.
     */
    private void userDetails(Context context) {
        //Check internet
        if (Utils.isOnline(context)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            // The try-again button sits inside the error panel, which is hidden here. It only
            // becomes reachable when a failure shows the panel again.
            buttonTryAgain.setVisibility(View.VISIBLE);

            // Requests the record for the User.userId currently held in the shared state.
            Call<UserResponse> call = apiService.userDetails(User.userId);

            call.enqueue(new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // The HTTP status and the status field in the body are checked separately.
                        // In the body, 200 means valid, 401 means the session expired, and any
                        // other value shows the generic error. The body is dereferenced without a
                        // null check.
                        if (response.body().getStatus() == 200) {
                            // Valid user
                            UserResponse.User user = response.body().getData();

                            // A disabled account clears the local session and shows a
                            // user_disabled alert, instead of displaying the data it just
                            // received.
                            if (user.getEnabled()) {
                                // Save user
                                User.set(user, false);

                                //Update user info
                                userInfo();

                                // The content becomes visible only after userInfo has refilled the
                                // views from the newly saved User data.
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                // Logout user
                                User.clear(context);

                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.user_disabled));
                            }
                        } else if (response.body().getStatus() == 401) {
                            // Unauthorised user
                            User.clear(context);

                            // Same handling as an HTTP 401 below: the session is cleared and a
                            // session-expired alert is shown.
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    } else {
                        // An HTTP-level 401 is handled like a 401 in the body. Any other non-2xx
                        // code shows server_failed with an empty description.
                        if (response.code() == 401) {
                            // Unauthorised user
                            User.clear(context);

                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText("");
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable e) {
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    // Reached for transport failures, such as no route or a timeout, or when the
                    // body cannot be converted. The exception message becomes the error
                    // description.
                    textViewErrorDescription.setText(e.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            });
        } else {
            // No internet connection
            imageViewError.setImageResource(R.drawable.ic_network_error);
            // No request is sent while offline. Pressing try again runs the connectivity check
            // again.
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }
}
