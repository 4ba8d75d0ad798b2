/*
 * Lets a signed-in user top up their account balance with an amount picked from a fixed list,
 * paying by a new card, a saved WorldPay card or Google Pay. Every payment starts in
 * currencyConversion, which converts the chosen local amount to USD and then hands off by option.
 * New cards go to AddCardActivity. Saved cards go through creditCardSale, and for two response
 * codes through creditCardReversal, before addMoneyWithExistingCard records the outcome on the
 * backend. Google Pay runs requestGooglePayment, onActivityResult, handlePaymentSuccess, then
 * googlePayWithStripe. A card choice arrives by broadcast into selectedCardPosition, fields carry
 * amounts between the asynchronous Google Pay steps, and the card list reloads on every onResume.
 */
package com.teltelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ArkkCard;
import com.teltelio.API.CardListResponse;
import com.teltelio.API.CurrencyConvertResponse;
import com.teltelio.API.StatusResponse;
import com.teltelio.API.WorldPayPaymentRequest;
import com.teltelio.Adapter.CardRadioAdapter;
import com.teltelio.Class.Address;
import com.teltelio.Class.Card;
import com.teltelio.Class.GooglePayWithStripe;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.DataBaseHandler;
import com.teltelio.Utils.GooglePaymentsUtil;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;
import com.teltelio.Utils.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMoneyActivity extends AppCompatActivity {

    /**
     * Retrofit service built from the authenticated client in onCreate. The card list, currency
     * conversion, Google Pay and existing-card recording calls all go through it, so each must run
     * after onCreate.
     */
    private ApiInterface apiService;
    /**
     * Saved cards shown by cardRadioAdapter. The adapter holds this same list instance, so
     * getCardList clears and refills it in place rather than assigning a new list.
     * currencyConversion indexes it with selectedCardPosition when paying with a saved card.
     */
    private ArrayList<Card> cardList = new ArrayList<>();
    private CardRadioAdapter cardRadioAdapter;
    /**
     * Index into cardList of the card picked in the adapter, written by broadcastReceiver. The
     * starting value -1 means no choice yet, and the add-amount button then shows a snackbar
     * instead of paying.
     */
    private int selectedCardPosition = -1;
    /**
     * Google Pay amount as the converted USD value times 100, set in requestGooglePayment and
     * later sent to the backend with the token. For example a converted 10.0 becomes 1000.0 before
     * Utils.numberFormat formats it for Long parsing.
     */
    private Long googlePayAmount = 0L;
    /**
     * Local-currency amount for the Google Pay flow. currencyConversion stores it before the
     * payment sheet opens, because the sheet's result comes back later through onActivityResult
     * without it, and googlePayWithStripe reads it from here.
     */
    private Double googlePayLocalAmount = 0.0;

    private ConstraintLayout constraintLayoutActionBar, constraintLayoutError, constraintLayoutGooglePay;
    private ProgressBar progressBar;
    private ImageButton imageButtonBack;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription, textViewAmount;
    private Button buttonTryAgain, buttonCardPayment, buttonAddAmount;
    private RecyclerView recyclerViewUsedCards;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Google Pay client created once in onCreate. It serves both the readiness check in
     * showGooglePayButton and the payment sheet in requestGooglePayment.
     */
    private PaymentsClient googlePaymentClient;

    /**
     * Wraps the base context with LocaleHelper so resources, and so every getString call in this
     * class, follow the locale LocaleHelper applies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Binds views, wires the click handlers, starts the Google Pay readiness check and registers
     * the card-selection receiver. The card list itself is not requested here; onResume, which
     * runs right after, loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);

        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        textViewAmount = findViewById(R.id.textViewAmount);
        recyclerViewUsedCards = findViewById(R.id.recyclerViewUsedCards);
        buttonCardPayment = findViewById(R.id.buttonCardPayment);
        constraintLayoutGooglePay = findViewById(R.id.constraintLayoutGooglePay);
        buttonAddAmount = findViewById(R.id.buttonAddAmount);

        // Moves the custom action bar below the status bar by setting its top margin to the status
        // bar height. The cast requires the bar's layout params to be ConstraintLayout params.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        googlePaymentClient = GooglePaymentsUtil.createPaymentsClient(this);

        // Starts with the spinner and list hidden and the error panel shown, until getCardList
        // decides which of the three states to display.
        progressBar.setVisibility(View.GONE);
        constraintLayoutError.setVisibility(View.VISIBLE);
        recyclerViewUsedCards.setVisibility(View.GONE);

        // The adapter receives cardList itself, so notifyDataSetChanged after in-place edits is
        // enough to redraw it.
        cardList = new ArrayList<>();
        cardRadioAdapter = new CardRadioAdapter(AddMoneyActivity.this, cardList);
        linearLayoutManager = new LinearLayoutManager(AddMoneyActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewUsedCards.setLayoutManager(linearLayoutManager);
        recyclerViewUsedCards.hasFixedSize();
        recyclerViewUsedCards.setAdapter(cardRadioAdapter);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retry simply reruns the card list request with the same state switching as onResume.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCardList(AddMoneyActivity.this);
            }
        });

        textViewAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog labels by prefixing each entry of the select_amount array with
                // the currency symbol. The chosen label goes into textViewAmount, and each payment
                // button later strips that symbol again before parsing the number.
                CharSequence[] items = getResources().getStringArray(R.array.select_amount);
                for (int i = 0; i < items.length; i++) {
                    items[i] = AppConfig.currencySymbol().toString() + items[i];
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyActivity.this);
                builder.setTitle(getString(R.string.select_recurring_amount));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        textViewAmount.setText(items[item]);
                        dialog.dismiss();
                    }

                }).show();
            }
        });

        buttonCardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an amount must be chosen, then the session must still be
                // valid. An expired session clears the user and closes the screen after the alert.
                if (textViewAmount.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.select_amount));
                } else if (!User.session()) {
                    User.clear(AddMoneyActivity.this);
                    Alert.alertOkButtonWithFinishActivity(AddMoneyActivity.this, null, getString(R.string.session_expired));
                } else {
                    // Removes the currency symbol and parses the rest, so an entry "50" shown as
                    // the symbol plus "50" yields 50.0. The conversion result then opens
                    // AddCardActivity.
                    Double amount = Double.valueOf(textViewAmount.getText().toString().replace(AppConfig.currencySymbol(), ""));
                    currencyConversion(AddMoneyActivity.this, amount, AppConfig.NEW_CARD_PAYMENT);
                }
            }
        });

        // Same checks as the card payment button; the converted amount then goes to
        // requestGooglePayment.
        constraintLayoutGooglePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewAmount.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.select_amount));
                } else if (!User.session()) {
                    User.clear(AddMoneyActivity.this);
                    Alert.alertOkButtonWithFinishActivity(AddMoneyActivity.this, null, getString(R.string.session_expired));
                } else {
                    // The parsed value is the local amount; currencyConversion stores it in
                    // googlePayLocalAmount before opening the sheet.
                    Double amount = Double.valueOf(textViewAmount.getText().toString().replace(AppConfig.currencySymbol(), ""));
                    currencyConversion(AddMoneyActivity.this, amount, AppConfig.GOOGLE_PAY);
                }
            }
        });

        // Paying with a saved card adds a selected-card check, run after the amount check and
        // before the session check.
        buttonAddAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewAmount.getText().toString().length() == 0) {
                    Alert.snackbarOk(v, getString(R.string.select_amount));
                } else if (selectedCardPosition < 0) {
                    Alert.snackbarOk(v, getString(R.string.select_card));
                } else if (!User.session()) {
                    User.clear(AddMoneyActivity.this);
                    Alert.alertOkButtonWithFinishActivity(AddMoneyActivity.this, null, getString(R.string.session_expired));
                } else {
                    Double amount = Double.valueOf(textViewAmount.getText().toString().replace(AppConfig.currencySymbol(), ""));
                    // The card is read from cardList by selectedCardPosition only when the
                    // conversion response arrives.
                    currencyConversion(AddMoneyActivity.this, amount, AppConfig.EXISTING_CARD_PAYMENT);
                }
            }
        });

        // The Google Pay row stays hidden unless the readiness check passes.
        showGooglePayButton();

        // Listens for broadcasts whose action is this class's name; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. It is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddMoneyActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receives the Google Pay sheet result started by AutoResolveHelper in requestGooglePayment;
     * only PAY_WITH_GOOGLE_REQUEST_CODE is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConfig.PAY_WITH_GOOGLE_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // On success the payment data carries the token that handlePaymentSuccess
                    // extracts and sends to the backend.
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handlePaymentSuccess(paymentData);
                    break;
                // Cancelling the sheet shows nothing and records nothing.
                case Activity.RESULT_CANCELED:
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // An error shows the status message followed by its code in parentheses.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Alert.alertOkButton(AddMoneyActivity.this, getString(R.string.error), status.getStatusMessage() + " (" + status.getStatusCode() + ")");
                    break;
            }
            // Re-enables the Google Pay row, which requestGooglePayment disabled while the sheet
            // was open, for every result code under this request code.
            constraintLayoutGooglePay.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reloads the cards each time the screen comes forward, including on return from
     * AddCardActivity. An expired session closes the screen instead of loading.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        } else {
            getCardList(AddMoneyActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the empty catch keeps that
        // from crashing destruction.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the Google Pay row, then shows it only if the device is API 24 or newer (Optional
     * needs it), the readiness request JSON can be built, and the client reports it can pay.
     */
    private void showGooglePayButton() {
        constraintLayoutGooglePay.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<JSONObject> isReadyToPayJson = GooglePaymentsUtil.getIsReadyToPayRequest();
            if (!isReadyToPayJson.isPresent()) {
                return;
            }
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
            Task<Boolean> task = googlePaymentClient.isReadyToPay(request);
            // The listener is bound to this activity, so Play services drops it if the activity
            // stops before the task completes.
            task.addOnCompleteListener(
                    this,
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            // A failed task and a false result both leave the row hidden.
                            if (task.isSuccessful() && task.getResult()) {
                                // display Google Pay as payment option
                                constraintLayoutGooglePay.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Stores the USD amount in hundredths, builds the PaymentDataRequest JSON from it and opens
     * the Google Pay sheet, whose result returns to onActivityResult. Below API 24 only
     * googlePayAmount is updated and nothing opens.
     */
    public void requestGooglePayment(final Double amount) {
        // Multiplies the USD value by 100 before formatting; for example 2.5 gives 250.0, which
        // Utils.numberFormat formats and Long.valueOf parses.
        googlePayAmount = Long.valueOf(Utils.numberFormat(String.valueOf(amount * 100)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Disables the row so a second tap cannot open another sheet; onActivityResult turns
            // it back on.
            constraintLayoutGooglePay.setEnabled(false);
            Optional<JSONObject> paymentDataRequestJson = GooglePaymentsUtil.getPaymentDataRequest(googlePayAmount);
            if (!paymentDataRequestJson.isPresent()) {
                return;
            }
            PaymentDataRequest request =
                    PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
            if (request != null) {
                AutoResolveHelper.resolveTask(googlePaymentClient.loadPaymentData(request), this, AppConfig.PAY_WITH_GOOGLE_REQUEST_CODE);
            }
        }
    }

    /**
     * Flattens the PaymentData JSON so the tokenization token, which arrives as an escaped JSON
     * string, becomes a nested object, then reads paymentMethodData.tokenizationData.token.id and
     * hands it to googlePayWithStripe.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        try {
            if (paymentData.toJson() != null) {
                // Removes the quotes wrapping nested objects at both ends, an escaped character
                // sequence, escaped newlines and then the remaining backslashes. The sequences
                // containing backslashes are removed before the plain backslash replacement, which
                // would otherwise break them apart first.
                String paymentMethodData = paymentData.toJson().replace("\"{", "{").replace("\\\\u003d", "").replace("\\n", "").replace("\\", "").replace("}\"", "}");

                String token = new JSONObject(paymentMethodData)
                        .getJSONObject("paymentMethodData")
                        .getJSONObject("tokenizationData")
                        .getJSONObject("token")
                        .getString("id");

                googlePayWithStripe(AddMoneyActivity.this, token);
            }
        } catch (JSONException e) {
            // Any parse failure, including a missing key, ends with a payment failed alert and no
            // backend call.
            Alert.alertOkButton(AddMoneyActivity.this, null, getString(R.string.payment_failed));
        }
    }

    /**
     * Receives card choices from broadcasts whose action is this class's name, as registered in
     * onCreate.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AddMoneyActivity.class.getName())) {
                try {
                    // An action extra of CARD_SELECTION carries the chosen position. A negative
                    // position disables and grays the add-amount button, and zero or more enables
                    // it. Any other action value, or missing extras raising an exception, closes
                    // the activity.
                    if (intent.getExtras().getString("action").equalsIgnoreCase("CARD_SELECTION")) {
                        selectedCardPosition = intent.getExtras().getInt("position");

                        if (selectedCardPosition >= 0) {
                            buttonAddAmount.setEnabled(true);
                            buttonAddAmount.setBackgroundResource(R.drawable.button_primary);
                        } else {
                            buttonAddAmount.setEnabled(false);
                            buttonAddAmount.setBackgroundResource(R.drawable.button_gray_border_less);
                        }
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    };

    /**
     * Posts the Google Pay token with googlePayAmount and googlePayLocalAmount, both set earlier
     * in the flow, to the backend. Status 200 with message "success" shows a toast, refreshes the
     * balance through AutoRefresh and closes the screen.
     */
    private void googlePayWithStripe(Context context, String token) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            GooglePayWithStripe googlePayWithStripe = new GooglePayWithStripe();
            googlePayWithStripe.token = token;
            googlePayWithStripe.amount = googlePayAmount;
            googlePayWithStripe.localAmount = googlePayLocalAmount;

            Call<StatusResponse> statusResponseCall = apiService.googlePayWithStripe(googlePayWithStripe);
            statusResponseCall.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);

                        // Backend status inside a successful HTTP response is checked separately
                        // from the HTTP code. A 401 in either place clears the user and closes the
                        // screen, and a "Payment Failed" message gets its own alert.
                        if (response.body().getStatus() == 200) {
                            if (response.body().getMessage().equalsIgnoreCase("success")) {
                                Toast.makeText(context, getString(R.string.amount_added_successfully), Toast.LENGTH_SHORT).show();

                                AutoRefresh.accountBalance(context, true);

                                finish();
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else if (response.body().getMessage().equalsIgnoreCase("Payment Failed")) {
                            Alert.alertOkButton(context, null, getString(R.string.payment_failed));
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
                    Alert.alertOkButton(context, null, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Loads saved WorldPay cards for User.accountId and switches among three states: spinner, card
     * list, or error panel with an icon and text for the cause. The passed context is used for
     * clearing the user and for alerts.
     */
    private void getCardList(Context context) {
        if (Utils.isOnline(AddMoneyActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            recyclerViewUsedCards.setVisibility(View.GONE);
            // Retry is visible by default and hidden only when the list comes back empty.
            buttonTryAgain.setVisibility(View.VISIBLE);

            Call<CardListResponse> call = apiService.worldPayCardList(User.accountId, AppConfig.timestamp());
            call.enqueue(new Callback<CardListResponse>() {
                @Override
                public void onResponse(Call<CardListResponse> call, Response<CardListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // The list is cleared on any successful HTTP response before the body
                        // status is checked, so a non-200 body also leaves it empty.
                        cardList.clear();
                        if (response.body().getStatus() == 200) {
                            // Maps each ArkkCard to a Card with the fields creditCardSale and
                            // creditCardReversal use later: payment account id, network
                            // transaction id and billing address.
                            for (ArkkCard item : response.body().getItems()) {
                                Card card = new Card();
                                card.cardNo = item.getLastDigits();
                                card.expiryMonth = item.getExpirationMonth();
                                card.expiryYear = item.getExpirationYear();
                                card.cardType = item.getBrand();
                                card.paymentAccountId = item.getPaymentAccountId();
                                card.networkTransactionId = item.getNetworkTransactionId();
                                card.billingAddress1 = item.getBillingAddress1();
                                card.billingZipcode = item.getBillingZipcode();
                                cardList.add(card);
                            }
                            // Notifies the adapter before choosing the view state, so the list is
                            // current once shown.
                            cardRadioAdapter.notifyDataSetChanged();
                            if (cardList.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                recyclerViewUsedCards.setVisibility(View.VISIBLE);

                                ViewGroup.LayoutParams layoutParams = recyclerViewUsedCards.getLayoutParams();
                                // Sets the list height in pixels to 250 per card, capped at three
                                // cards: 1 card gives 250, 2 give 500, and 3 or more give 750 with
                                // the rest scrolled.
                                layoutParams.height = cardList.size() < 3 ? cardList.size() * 250 : 750;
                                recyclerViewUsedCards.setLayoutParams(layoutParams);
                            } else {
                                // An empty list shows the not-found panel with the retry button
                                // hidden.
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_card_list_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerViewUsedCards.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else {
                            // "Account Id Not Exist" clears the user and closes the screen; any
                            // other message shows a generic error panel with retry still visible.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                                User.clear(context);
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.account_not_exist));
                            } else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                recyclerViewUsedCards.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // HTTP 401 clears the user and closes the screen; other HTTP errors show
                        // the server-failed panel.
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));

                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            recyclerViewUsedCards.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CardListResponse> call, Throwable t) {
                    // A network failure shows the throwable's message as the panel description.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());

                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    recyclerViewUsedCards.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline: no request is made and the network error panel is shown.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));

            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            recyclerViewUsedCards.setVisibility(View.GONE);
        }
    }

    /**
     * Charges a saved card through WorldPay: builds the sale XML from the card's payment account
     * id, network transaction id and the USD amount, posts it straight to the WorldPay API URL,
     * parses the XML reply and hands the outcome to addMoneyWithExistingCard, or to
     * creditCardReversal for two response codes. localAmount rides along so the backend record
     * carries the local-currency value.
     */
    private void creditCardSale(final Context context, final Card card, final Double amount, final Double localAmount) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            String xml = XmlBuilder.WorldPay.creditCardSale(card.paymentAccountId, card.networkTransactionId, amount);

            // The body's media type is plain text while the headers declare XML.
            RequestBody body = RequestBody.create(
                    MediaType.parse("text"), xml);

            Request request = new Request.Builder()
                    .url(PaymentConfig.WorldPay.API_URL())
                    .header("Accept", "text/xml")
                    .header("Content-Type", "text/xml")
                    .post(body)
                    .build();

            // A new client is built per call; FirebasePerfOkHttpClient.enqueue wraps the call so
            // Firebase Performance times it.
            OkHttpClient client = new OkHttpClient();

            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    Alert.hideProgress();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws java.io.IOException {
                    Alert.hideProgress();
                    Utils.printResponseTime(response);
                    try {
                        // The body is read once into a string; an empty body shows a generic alert
                        // and nothing is recorded.
                        String responsedata = response.body().string();
                        if (responsedata.length() > 0) {
                            try {
                                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = xmlFactoryObject.newPullParser();

                                // Namespace processing is off so tag names compare exactly as
                                // written.
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new ByteArrayInputStream(responsedata.getBytes(StandardCharsets.UTF_8)), null);

                                int event = parser.getEventType();

                                String transactionStatus = "", networkTransactionID = "", transactionID = "", expressResponseCode = "";

                                // Each flag marks the element whose text is read next. A start tag
                                // sets exactly one flag, or none for any other element, and a TEXT
                                // event stores its text in the matching variable. For example
                                // TransactionStatus containing Approved sets the first flag, then
                                // stores "Approved".
                                boolean _TransactionStatus = false, _NetworkTransactionID = false, _TransactionID = false, _ExpressResponseCode = false;

                                while (event != XmlPullParser.END_DOCUMENT) {
                                    switch (event) {
                                        case XmlPullParser.START_TAG:
                                            if (parser.getName().equals("TransactionStatus")) {
                                                _TransactionStatus = true;
                                                _NetworkTransactionID = false;
                                                _TransactionID = false;
                                                _ExpressResponseCode = false;
                                            } else if (parser.getName().equals("NetworkTransactionID")) {
                                                _TransactionStatus = false;
                                                _NetworkTransactionID = true;
                                                _TransactionID = false;
                                                _ExpressResponseCode = false;
                                            } else if (parser.getName().equals("TransactionID")) {
                                                _TransactionStatus = false;
                                                _NetworkTransactionID = false;
                                                _TransactionID = true;
                                                _ExpressResponseCode = false;
                                            } else if (parser.getName().equals("ExpressResponseCode")) {
                                                _TransactionStatus = false;
                                                _NetworkTransactionID = false;
                                                _TransactionID = false;
                                                _ExpressResponseCode = true;
                                            } else {
                                                _TransactionStatus = false;
                                                _NetworkTransactionID = false;
                                                _TransactionID = false;
                                                _ExpressResponseCode = false;
                                            }
                                            break;
                                        case XmlPullParser.TEXT:
                                            if (_TransactionStatus) {
                                                transactionStatus = parser.getText();
                                            } else if (_NetworkTransactionID) {
                                                networkTransactionID = parser.getText();
                                            } else if (_TransactionID) {
                                                transactionID = parser.getText();
                                            } else if (_ExpressResponseCode) {
                                                expressResponseCode = parser.getText();
                                            }
                                            break;
                                    }
                                    event = parser.next();
                                }

                                // The record starts with the reply's ids, the card's account id
                                // and the USD amount, with status "success"; the non-approved
                                // branches overwrite the status.
                                WorldPayPaymentRequest worldPayPaymentRequest = new WorldPayPaymentRequest();
                                worldPayPaymentRequest.networkTransactionId = networkTransactionID;
                                worldPayPaymentRequest.paymentAccountId = card.paymentAccountId;
                                worldPayPaymentRequest.transactionId = transactionID;
                                worldPayPaymentRequest.amount = amount;
                                worldPayPaymentRequest.transactionStatus = "success";

                                // Only an "Approved" status, case-insensitive, is recorded as a
                                // success.
                                if (transactionStatus.equalsIgnoreCase("Approved")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            addMoneyWithExistingCard(context, worldPayPaymentRequest, localAmount);
                                        }
                                    });
                                } else {
                                    // Not approved with express response code 1001 or 1002: marked
                                    // "Reversal" and passed to creditCardReversal, which sets the
                                    // final status before recording.
                                    if (expressResponseCode.equals("1001") || expressResponseCode.equals("1002")) {
                                        worldPayPaymentRequest.transactionStatus = "Reversal";

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                creditCardReversal(context, worldPayPaymentRequest, card, localAmount);
                                            }
                                        });
                                    } else {
                                        // Other declines keep WorldPay's status, or "Failed" if it
                                        // sent none, and send transaction id "0" when none came
                                        // back, then are recorded.
                                        if (transactionStatus.length() == 0) {
                                            transactionStatus = "Failed";
                                        }
                                        if (transactionID.length() == 0) {
                                            transactionID = "0";
                                            worldPayPaymentRequest.transactionId = transactionID;
                                        }

                                        worldPayPaymentRequest.transactionStatus = transactionStatus;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                addMoneyWithExistingCard(context, worldPayPaymentRequest, localAmount);
                                            }
                                        });
                                    }
                                }
                            } catch (XmlPullParserException e) {
                                // A malformed reply shows a generic alert; nothing is recorded.
                                e.printStackTrace();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any other exception, such as failing to read the body, shows a
                        // server-failed alert.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Alert.alertOkButton(context, null, getString(R.string.server_failed));
                            }
                        });
                    }
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Posts a reversal XML for the request's account id and amount with the card's billing line
     * and zip code, then parses ExpressResponseMessage. "Success" sets status "Reversal", anything
     * else "Reversal Failed", and both go to addMoneyWithExistingCard so the backend records the
     * outcome.
     */
    private void creditCardReversal(final Context context, final WorldPayPaymentRequest worldPayPaymentRequest, final Card card, final Double localAmount) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            Address address = new Address();
            address.addressLine1 = card.billingAddress1;
            address.zipCode = card.billingZipcode;

            String xml = XmlBuilder.WorldPay.creditCardReversal(worldPayPaymentRequest.paymentAccountId, worldPayPaymentRequest.amount, address);

            RequestBody body = RequestBody.create(
                    MediaType.parse("text"), xml);

            Request request = new Request.Builder()
                    .url(PaymentConfig.WorldPay.API_URL())
                    .header("Accept", "text/xml")
                    .header("Content-Type", "text/xml")
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();

            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    Alert.hideProgress();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws java.io.IOException {
                    Alert.hideProgress();
                    Utils.printResponseTime(response);
                    try {
                        String responsedata = response.body().string();
                        if (responsedata.length() > 0) {
                            try {
                                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = xmlFactoryObject.newPullParser();

                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new ByteArrayInputStream(responsedata.getBytes(StandardCharsets.UTF_8)), null);

                                int event = parser.getEventType();

                                String expressResponseMessage = "";

                                boolean _ExpressResponseMessage = false;

                                while (event != XmlPullParser.END_DOCUMENT) {
                                    switch (event) {
                                        case XmlPullParser.START_TAG:
                                            // The flag is true only while the latest start tag is
                                            // ExpressResponseMessage, so only that element's text
                                            // is kept.
                                            _ExpressResponseMessage = parser.getName().equals("ExpressResponseMessage");
                                            break;

                                        case XmlPullParser.TEXT:
                                            if (_ExpressResponseMessage) {
                                                expressResponseMessage = parser.getText();
                                            }
                                            break;
                                    }

                                    event = parser.next();
                                }

                                // An empty or missing message counts as a failed reversal.
                                if (expressResponseMessage.equalsIgnoreCase("Success")) {
                                    worldPayPaymentRequest.transactionStatus = "Reversal";
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            addMoneyWithExistingCard(context, worldPayPaymentRequest, localAmount);
                                        }
                                    });
                                } else {
                                    worldPayPaymentRequest.transactionStatus = "Reversal Failed";
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            addMoneyWithExistingCard(context, worldPayPaymentRequest, localAmount);
                                        }
                                    });
                                }
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Alert.alertOkButton(context, null, getString(R.string.server_failed));
                            }
                        });
                    }
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Records a WorldPay outcome with the backend. The amount field is replaced by localAmount
     * first, so the backend receives the local-currency value while the WorldPay sale used the USD
     * amount.
     */
    private void addMoneyWithExistingCard(Context context, WorldPayPaymentRequest worldPayPaymentRequest, Double localAmount) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            worldPayPaymentRequest.amount = localAmount;

            Call<StatusResponse> statusResponseCall = apiService.addAmountWithExistingWorldPayCard(worldPayPaymentRequest);
            statusResponseCall.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            if (response.body().getMessage().equalsIgnoreCase("success")) {
                                Toast.makeText(context, getString(R.string.amount_added_successfully), Toast.LENGTH_SHORT).show();

                                AutoRefresh.accountBalance(context, true);

                                finish();
                            } else {
                                // A non-success message at status 200 is shown through
                                // Utils.worldPayAlert.
                                Utils.worldPayAlert(context, response.body().getMessage(), false);

                                // When the card was actually charged (status "success"), each
                                // backend failure path saves the request as Gson JSON under
                                // AppConfig.WORLDPAY in the local database: non-success message,
                                // non-200 status, non-401 HTTP error, network failure and offline.
                                // The 401 paths only clear the session, and reversals and declines
                                // are never saved.
                                if (worldPayPaymentRequest.transactionStatus.equalsIgnoreCase("success")) {
                                    new DataBaseHandler(context).savePayment(AppConfig.WORLDPAY, new Gson().toJson(worldPayPaymentRequest));
                                }
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));

                            if (worldPayPaymentRequest.transactionStatus.equalsIgnoreCase("success")) {
                                new DataBaseHandler(context).savePayment(AppConfig.WORLDPAY, new Gson().toJson(worldPayPaymentRequest));
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));

                            if (worldPayPaymentRequest.transactionStatus.equalsIgnoreCase("success")) {
                                new DataBaseHandler(context).savePayment(AppConfig.WORLDPAY, new Gson().toJson(worldPayPaymentRequest));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.alertOkButton(context, null, getString(R.string.server_failed));

                    if (worldPayPaymentRequest.transactionStatus.equalsIgnoreCase("success")) {
                        new DataBaseHandler(context).savePayment(AppConfig.WORLDPAY, new Gson().toJson(worldPayPaymentRequest));
                    }
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));

            if (worldPayPaymentRequest.transactionStatus.equalsIgnoreCase("success")) {
                new DataBaseHandler(context).savePayment(AppConfig.WORLDPAY, new Gson().toJson(worldPayPaymentRequest));
            }
        }
    }

    /**
     * Converts localAmount from AppConfig.CURRENCY_CODE to USD on the backend, then dispatches by
     * paymentOption. NEW_CARD_PAYMENT opens AddCardActivity with both amounts and type ADD_MONEY,
     * EXISTING_CARD_PAYMENT charges the selected card, and GOOGLE_PAY stores the local amount and
     * opens the sheet. An unknown option shows an error.
     */
    private void currencyConversion(final Context context, final Double localAmount, final String paymentOption) {
        if (Utils.isOnline(AddMoneyActivity.this)) {
            Alert.showProgress(context);

            Call<CurrencyConvertResponse> responseCall = apiService.currencyConvert(localAmount, AppConfig.CURRENCY_CODE, "USD", AppConfig.timestamp());
            responseCall.enqueue(new Callback<CurrencyConvertResponse>() {
                @Override
                public void onResponse(Call<CurrencyConvertResponse> call, Response<CurrencyConvertResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        if (response.body().getStatus() == 200) {
                            if (response.body().getMessage().equalsIgnoreCase("success")) {
                                // currencyValueTo is the USD amount used for the charge;
                                // localAmount stays the user's chosen value.
                                double amount = response.body().getData().getCurrencyValueTo();

                                if (paymentOption.equalsIgnoreCase(AppConfig.NEW_CARD_PAYMENT)) {
                                    startActivity(new Intent(getBaseContext(), AddCardActivity.class).putExtra("amount", amount).putExtra("localAmount", localAmount).putExtra("type", AppConfig.ADD_MONEY));
                                } else if (paymentOption.equalsIgnoreCase(AppConfig.EXISTING_CARD_PAYMENT)) {
                                    // The card is looked up by selectedCardPosition when the
                                    // response arrives, not when the button was tapped.
                                    creditCardSale(AddMoneyActivity.this, cardList.get(selectedCardPosition), amount, localAmount);
                                } else if (paymentOption.equalsIgnoreCase(AppConfig.GOOGLE_PAY)) {
                                    // Stored before the sheet opens because googlePayWithStripe
                                    // reads it after onActivityResult.
                                    googlePayLocalAmount = localAmount;
                                    requestGooglePayment(amount);
                                } else {
                                    Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                                }
                            } else {
                                Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // HTTP 401 clears the user and closes the screen; other HTTP errors show a
                        // server-failed alert.
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButton(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<CurrencyConvertResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.alertOkButton(context, null, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.alertOkButton(context, null, getString(R.string.no_internet_connection));
        }
    }
}
