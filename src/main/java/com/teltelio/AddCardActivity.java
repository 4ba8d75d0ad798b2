/*
 * Adds a card or tops the wallet up through a card-payment gateway's hosted page. onCreate posts a
 * transaction setup to the gateway, and the setup id in the reply opens the hosted page in the
 * WebView. When the page returns, outcome reads the result from the URL query. It either credits
 * the wallet straight away, or first posts a payment account request through gateway again, whose
 * reply feeds addAmount or the add-card call. Each path ends in send or in an alert that finishes
 * the screen. amount, localAmount and type come from the extras and decide every branch, and
 * returned keeps the return URL from being handled twice.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.StatusResponse;
import com.teltelio.API.WorldPayPaymentRequest;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;
import com.teltelio.Utils.XmlBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * New card screen: sets a transaction up with the card-payment gateway, shows the gateway's hosted
 * card page and, when the page returns to AppConfig.API_URL + "auth/callBack?id=" + userId with the
 * outcome in its query, tops the wallet up or saves the card. AddMoneyActivity passes "amount"
 * (USD, paid on the page), "localAmount" (what the wallet is credited) and "type"
 * (AppConfig.ADD_MONEY); ManageCardActivity passes no extras, which leaves 0 and null: the page then
 * only verifies the card, and the card is saved.
 */
public class AddCardActivity extends AppCompatActivity {

    // The gateway's transaction setup methods: a sale of the amount, or a check of the card alone.
    private static final String CREDIT_CARD_SALE = "1", CREDIT_CARD_AVS_ONLY = "3";

    /**
     * Created once in onCreate with ApiClient's auth client. Both addAmount and send use it for
     * the app server calls.
     */
    private ApiInterface apiService;

    /**
     * amount is what the page charges and decides every branch; localAmount is the figure sent to
     * the app server as the credit.
     */
    private double amount, localAmount;
    private String type;
    // Set on the first load of the return URL, so the outcome is acted on once.
    private boolean returned = false;

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    /**
     * Read only in outcome, and only when amount is above 0. A ticked box routes the top-up
     * through creating a payment account.
     */
    private CheckBox checkBoxSaveCard;
    private WebView webView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper, so resources and strings follow its
        // locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        checkBoxSaveCard = findViewById(R.id.checkBoxSaveCard);
        webView = findViewById(R.id.webView);

        // Moves the custom action bar down by the status bar height, so it is drawn below the
        // status bar rather than under it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(this);
        constraintLayoutActionBar.setLayoutParams(layoutParams);

        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        // With no extras, both amounts are 0 and type is null. That makes the setup a card check
        // and sends the card to addWorldPayCard.
        amount = getIntent().getDoubleExtra("amount", 0);
        localAmount = getIntent().getDoubleExtra("localAmount", 0);
        type = getIntent().getStringExtra("type");

        // Only a top-up asks; a card added from the card list is always saved.
        checkBoxSaveCard.setVisibility(AppConfig.ADD_MONEY.equals(type) ? View.VISIBLE : View.GONE);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // JavaScript and DOM storage are enabled for the hosted payment page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A prefix match leaves the query free to carry the outcome, while the user id
                // ties the URL to the signed-in user.
                if (!returned && url.startsWith(AppConfig.API_URL + "auth/callBack?id=" + User.userId)) {
                    returned = true;
                    outcome(AddCardActivity.this, Uri.parse(url));
                }
            }
        });

        // Not exported, so only broadcasts from this app with this class's name as the action
        // close the screen.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(AddCardActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);

        // For example, an amount of 25.0 sets up a sale and an amount of 0 sets up a card-only
        // check. The null request marks this as the setup call in gateway.
        gateway(this, XmlBuilder.WorldPay.transactionSetup(amount, amount > 0 ? CREDIT_CARD_SALE : CREDIT_CARD_AVS_ONLY, User.address), null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the session ended while the screen was in the background, it closes on return.
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits actions to this name. Any broadcast that arrives simply
            // closes the screen.
            if (intent.getAction().equals(AddCardActivity.class.getName())) {
                finish();
            }
        }
    };

    // The page's outcome: an approved card pays the top-up, or gets a payment account to be saved.
    private void outcome(Context context, Uri uri) {
        // Any code other than "0", including a missing one, shows the gateway's message and stops
        // here. Nothing reaches the app server.
        if (!"0".equals(uri.getQueryParameter("ExpressResponseCode"))) {
            Utils.worldPayAlert(context, uri.getQueryParameter("ExpressResponseMessage"), true);
            return;
        }
        // Card details come from the return URL's query. The billing address comes from the stored
        // user, not from the page.
        WorldPayPaymentRequest worldPayPaymentRequest = new WorldPayPaymentRequest();
        worldPayPaymentRequest.transactionId = uri.getQueryParameter("TransactionID");
        worldPayPaymentRequest.cardNo = uri.getQueryParameter("LastFour");
        worldPayPaymentRequest.cardType = uri.getQueryParameter("CardLogo");
        worldPayPaymentRequest.expiryMonth = uri.getQueryParameter("ExpirationMonth");
        worldPayPaymentRequest.expiryYear = uri.getQueryParameter("ExpirationYear");
        worldPayPaymentRequest.billingAddress1 = User.address.addressLine1;
        worldPayPaymentRequest.billingZipcode = User.address.zipCode;
        worldPayPaymentRequest.transactionStatus = "success";

        // With an amount and the box unticked, the wallet is credited with no payment account.
        // With the box ticked, or with no amount, a payment account is created first from the
        // page's transaction id.
        if (amount > 0 && !checkBoxSaveCard.isChecked()) {
            addAmount(context, worldPayPaymentRequest);
        } else {
            gateway(context, XmlBuilder.WorldPay.paymentAccountCreateWithTransID(worldPayPaymentRequest.transactionId, User.address), worldPayPaymentRequest);
        }
    }

    /**
     * Posts XML to the gateway. Without a request it is the transaction setup, whose id opens the
     * hosted page; with one it is the payment account call for the card the page took.
     */
    private void gateway(final Context context, String xml, final WorldPayPaymentRequest worldPayPaymentRequest) {
        // When offline, nothing is posted and an alert finishes the screen.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);

            RequestBody body = RequestBody.create(MediaType.parse("text"), xml);

            // The XML is posted to the gateway URL from PaymentConfig, asking for an XML reply.
            Request request = new Request.Builder()
                    .url(PaymentConfig.WorldPay.API_URL())
                    .header("Accept", "text/xml")
                    .header("Content-Type", "text/xml")
                    .post(body)
                    .build();

            // A new OkHttpClient is made per call and traced by Firebase Performance. The
            // callbacks run off the main thread, so every UI step goes through runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(new OkHttpClient().newCall(request), new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Alert.hideProgress();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.server_failed));
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    Alert.hideProgress();
                    Utils.printResponseTime(response);
                    try {
                        // The reply body is read and parsed here, on the callback thread. Any read
                        // or parse error falls to the catch below.
                        final Map<String, String> values = values(response.body().string());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The reply is routed three ways. A non-zero code alerts the user.
                                // With no request, it is the setup reply. Otherwise it is the
                                // payment account reply.
                                if (!"0".equals(values.get("ExpressResponseCode"))) {
                                    Utils.worldPayAlert(context, values.get("ExpressResponseMessage"), true);
                                } else if (worldPayPaymentRequest == null) {
                                    // For example, a setup id X opens HOSTED_PAGE_URL() +
                                    // "?TransactionSetupID=X". When that page finishes, the
                                    // WebViewClient checks the URL.
                                    webView.loadUrl(PaymentConfig.WorldPay.HOSTED_PAGE_URL() + "?TransactionSetupID=" + values.get("TransactionSetupID"));
                                } else {
                                    // These two ids from the account reply fill in the request
                                    // before it goes to the app server.
                                    worldPayPaymentRequest.paymentAccountId = values.get("PaymentAccountID");
                                    worldPayPaymentRequest.networkTransactionId = values.get("NetworkTransactionID");
                                    // outcome sends an amount here only when the save box is
                                    // ticked, so the credit is sent with the card's payment
                                    // account.
                                    if (amount > 0) {
                                        addAmount(context, worldPayPaymentRequest);
                                    } else {
                                        // With no amount, the card alone is saved, and the success
                                        // message says the card was added.
                                        send(context, apiService.addWorldPayCard(worldPayPaymentRequest), getString(R.string.card_added_successfully));
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A parse or read failure shows a generic error and finishes the screen.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.somthing_went_wrong));
                            }
                        });
                    }
                }
            });
        } else {
            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.no_internet_connection));
        }
    }

    // The text of each element of the gateway's XML answer, by the element's name.
    private static Map<String, String> values(String xml) throws XmlPullParserException, IOException {
        // Stores each element's text under its name; a later element with the same name replaces
        // an earlier one.
        Map<String, String> values = new HashMap<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        String name = null;
        // name holds the element just opened and is cleared at each end tag, so text after a
        // closing tag is not stored. For example,
        // "<R><ExpressResponseCode>0</ExpressResponseCode></R>" gives {ExpressResponseCode: "0"}.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null) {
                values.put(name, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        // An element with no text, or a reply with no elements, is simply left out of the map. A
        // lookup of it returns null, which the callers' "0".equals checks treat as a failure.
        return values;
    }

    // Credits the wallet with the local amount; a payment account means the card is saved too.
    private void addAmount(Context context, WorldPayPaymentRequest worldPayPaymentRequest) {
        // The server is told the local amount, while the gateway charged amount.
        worldPayPaymentRequest.amount = localAmount;
        // A non-empty payment account id picks the call that also saves the card; otherwise the
        // wallet is credited without saving it.
        send(context, worldPayPaymentRequest.paymentAccountId.length() > 0 ? apiService.addAmountWithSavingCard(worldPayPaymentRequest)
                : apiService.addAmountWithoutSavingCard(worldPayPaymentRequest), getString(R.string.amount_added_successfully));
    }

    /**
     * Shared last step for the app server calls. Every result, success or failure, ends in an
     * alert that finishes this screen.
     */
    private void send(final Context context, Call<StatusResponse> call, final String success) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Success needs HTTP success, body status 200 and the message "success",
                        // in any letter case. Any other message is shown through the gateway
                        // alert.
                        if (response.body().getStatus() == 200) {
                            if (response.body().getMessage().equalsIgnoreCase("success")) {
                                if (amount > 0) {
                                    // Only a top-up refreshes the balance and closes the wallet
                                    // screen below. A card added with no amount only finishes this
                                    // screen.
                                    AutoRefresh.accountBalance(context, true);
                                    // The top-up is done, so the wallet screen below closes too.
                                    sendBroadcast(new Intent(AddMoneyActivity.class.getName()).putExtra("action", type));
                                }
                                Alert.alertOkButtonWithFinishActivity(context, null, success);
                            } else {
                                Utils.worldPayAlert(context, response.body().getMessage(), true);
                            }
                        } else if (response.body().getStatus() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.session_expired));
                        } else {
                            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A failed call hides the progress indicator and finishes the screen with a
                    // server-failure alert.
                    Alert.hideProgress();
                    Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.server_failed));
                }
            });
        } else {
            Alert.alertOkButtonWithFinishActivity(context, null, getString(R.string.no_internet_connection));
        }
    }
}
