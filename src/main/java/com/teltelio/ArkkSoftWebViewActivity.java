/*
 * Hosts a JavaScript-enabled WebView that loads a card page and, when the page reaches the app's
 * auth/callBack URL, makes the matching server call. The "action" extra chooses both the title and
 * the call: "register" runs addCardForRegister, "add_card" and "manage_card" run addCard, and
 * "pay_due_amount" runs clearLastPayment. The oneTimeResponse flag lets that dispatch happen once
 * per instance. Successes and card retries are shown in non-cancelable dialogs whose OK button
 * broadcasts this class's name, which the receiver turns into finish(); the retry dialogs then
 * start a fresh instance with a new action. Other outcomes go through
 * Alert.alertOkButtonWithFinishActivity.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.CardListResponse;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArkkSoftWebViewActivity extends AppCompatActivity {

    private ApiInterface apiService;

    private WebView webView;

    /**
     * identification is the path segment put into the page URL and the id sent by
     * addCardForRegister. action names the flow and is matched ignoring case in onCreate and
     * onPageFinished.
     */
    private String identification="",action="";
    /**
     * Set on the first load of the callback URL, so later loads of that URL do not repeat the
     * server call.
     */
    private Boolean oneTimeResponse= false;



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arkk_soft_web_view);

        // A transparent drawable fills the action bar icon slot, so no icon is visible.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(getString(R.string.add_new_card));


        try {
            // getExtras() returns null when there are no extras, so the call throws and the catch
            // calls onBackPressed.
            identification= getIntent().getExtras().getString("identification");
            action= getIntent().getExtras().getString("action");
        } catch (Exception e) {
            onBackPressed();
        }
        Log.d("action",action);
        // "register" matches none of these branches, so it keeps the add-new-card title and shows
        // no up arrow. "pay_due_amount" shares the manage-card title.
        if(action.equalsIgnoreCase("manage_card")){
            getSupportActionBar().setTitle(getString(R.string.manage_card));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }else if(action.equalsIgnoreCase("pay_due_amount")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.manage_card));
        }else if(action.equalsIgnoreCase("add_card")){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.add_new_card));
        }

        //init
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);

        //settings
        webView = findViewById(R.id.webView);
        // The page gets popup-window support, file access, overview-mode layout, JavaScript and
        // DOM storage; the chrome client set below handles its JavaScript dialogs and progress.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setDomStorageEnabled(true);

        // The progress dialog is shown before the first load and hidden in onPageFinished, which
        // runs for each page that finishes loading.
        Alert.showProgress(ArkkSoftWebViewActivity.this);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same WebView and reported as handled, so
                // redirects, including the final one to the callback URL, never leave the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // A URL containing "/listcard/" is only logged; no action is taken.
                if (url.contains("/listcard/")) {
                    Log.d("doUpdateVisitedHistory","Cancelled");

                }
            }//end doUpdateVisitedHistory

            @Override
            public void onPageFinished(WebView view, String url) {
                Alert.hideProgress();
                // the page URL can carry the bearer token, so it is not logged
                Log.d("onPageFinished","page finished");



                if (!oneTimeResponse){
                    // The match must be exact apart from case: AppConfig.API_URL followed by
                    // "auth/callBack", the same URL passed as the url query value when the page
                    // loads. A trailing slash or an added query string would not match, and
                    // nothing would be dispatched.
                    if (url.equalsIgnoreCase(AppConfig.API_URL+"auth/callBack")){

                        // The flag is set before dispatching, so a second finish of the callback
                        // URL while the request is pending does nothing.
                        oneTimeResponse=true;

                        // Any other action value sets the flag but makes no call.
                        if(action.equalsIgnoreCase("register")){
                            addCardForRegister(ArkkSoftWebViewActivity.this);
                        }else if(action.equalsIgnoreCase("add_card")){
                            addCard(ArkkSoftWebViewActivity.this);
                        }else if(action.equalsIgnoreCase("manage_card")){
                            addCard(ArkkSoftWebViewActivity.this);
                        }else if(action.equalsIgnoreCase("pay_due_amount")){
                            clearLastPayment(ArkkSoftWebViewActivity.this);
                        }
                    }

                }
            }





            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description is shown through
                // Alert.alertOkButtonWithFinishActivity.
                Alert.alertOkButtonWithFinishActivity(ArkkSoftWebViewActivity.this,null,description);
            }
        });
        // The URL is the configured web view base, then the bearer token, "/", identification and
        // "/?url=" followed by the callback URL, unencoded. For identification 42 the path ends in
        // "/42/?url=" followed by API_URL and "auth/callBack".
        webView.loadUrl(PaymentConfig.ArkkSoft.WEB_VIEW_URL()+PaymentConfig.ArkkSoft.BEARER_TOKEN()+"/"+identification+"/?url="+AppConfig.API_URL+"auth/callBack");

        // Same close-by-broadcast pattern as the other screens: any broadcast with this class's
        // name finishes every registered instance.
        registerReceiver(broadcastReceiver, new IntentFilter(ArkkSoftWebViewActivity.class.getName()));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.empty, so the only item handled below is the up button.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the home item acts, by going through onBackPressed, and true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Receives the close broadcasts sent by the success and retry dialogs below, and finishes this
     * instance.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ArkkSoftWebViewActivity.class.getName())) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for an unregistered receiver, and
            // the empty catch swallows it.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the plain client rather than the auth client, sending identification and
     * AppConfig.timestamp(). Status 200 leads to the success dialog and LoginActivity, and a
     * "Payment Failed" message leads to the retry dialog. Any other outcome, including a non-2xx
     * response, shows the server-failed alert; unlike addCard, a 401 gets no special handling
     * here.
     */
    public void addCardForRegister(Context context){
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            ApiClient.getClient().create(ApiInterface.class).addCardForRegister(
                    identification,AppConfig.timestamp())
                    .enqueue(new Callback<CardListResponse>() {
                        @Override
                        public void onResponse(Call<CardListResponse> call, Response<CardListResponse> response) {
                            Alert.hideProgress();
                            Utils.printResponseTime(response);
                            if (response.isSuccessful()) {

                                if (response.body().getStatus() == 200) {
                                    alertRegistrationSuccess(context, null, getString(R.string.thanks_for_registering_will_send_confirmation_once_approved));
                                } else if (response.body().getMessage().equalsIgnoreCase("Payment Failed")) {
                                    alertRegisterAddCard(context, null, getString(R.string.payment_failed_please_add_another_card));
                                }  else {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                                }

                            } else {
                                Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                            }
                        }
                        @Override
                        public void onFailure(Call<CardListResponse> call, Throwable t) {
                            Alert.hideProgress();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                        }
                    });
        } else {
            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.no_internet_connection));
        }
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK closes every registered
     * instance of this activity by broadcast and then opens LoginActivity. Any exception while
     * building or showing the dialog, such as WindowManager.BadTokenException once the window is
     * gone, is swallowed, and no dialog appears.
     */
    public void alertRegistrationSuccess(final Context context, String title, String alertString){
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setCancelable(false).setMessage(alertString)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //closing webview activity
                            context.sendBroadcast(new Intent(ArkkSoftWebViewActivity.class.getName()));

                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    });
            alertDialog.show();

        } catch (Exception e) {

        }
    }


    /**
     * Uses the auth client with the static User.userId and User.additionalInfo.cardNumber;
     * identification is not sent here.
     */
    public void addCard(Context context){
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            ApiClient.getAuthClient().create(ApiInterface.class).addCard(
                    User.userId,User.additionalInfo.cardNumber,AppConfig.timestamp())
                    .enqueue(new Callback<CardListResponse>() {
                        @Override
                        public void onResponse(Call<CardListResponse> call, Response<CardListResponse> response) {
                            Alert.hideProgress();
                            Utils.printResponseTime(response);
                            if (response.isSuccessful()) {

                                if (response.body().getStatus() == 200) {
                                    // The static blacklist flag is cleared before the success
                                    // dialog opens.
                                    User.blackList=false;
                                    alertAddCardSuccess(context, null, context.getString(R.string.card_added_successfully));
                                } else if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                                    User.clear(context);
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                                } else {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                                }

                            } else {
                                // An HTTP 401 also clears the stored user, with the
                                // session-expired message.
                                if (response.code() == 401) {
                                    User.clear(context);
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                                } else {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<CardListResponse> call, Throwable t) {
                            Alert.hideProgress();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                        }
                    });
        } else {
            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Only closes every instance by broadcast. addCard uses it for "card added", and
     * clearLastPayment uses it for "last payment success".
     */
    public void alertAddCardSuccess(final Context context, String title, String alertString){
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setCancelable(false).setMessage(alertString)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //closing webview activity
                            context.sendBroadcast(new Intent(ArkkSoftWebViewActivity.class.getName()));
                        }
                    });
            alertDialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Same request shape and auth client as addCard, sent to clearLastPayment. Beyond status 200
     * and an unknown account, it maps "Payment Failed" to the add-another-card retry and "No Data"
     * to the no-pending-payment alert; every message is compared ignoring case.
     */
    public void clearLastPayment(Context context){
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            ApiClient.getAuthClient().create(ApiInterface.class).clearLastPayment(
                    User.userId,User.additionalInfo.cardNumber,AppConfig.timestamp())
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            Alert.hideProgress();
                            Utils.printResponseTime(response);
                            if (response.isSuccessful()) {

                                if (response.body().getStatus() == 200) {
                                    // As in addCard, a successful payment resets the static
                                    // blacklist flag.
                                    User.blackList=false;
                                    alertAddCardSuccess(context, null, context.getString(R.string.last_payment_success));
                                } else if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                                    User.clear(context);
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                                } else if (response.body().getMessage().equalsIgnoreCase("Payment Failed")) {
                                    alertAddCard(context, null, context.getString(R.string.payment_failed_please_add_another_card));
                                }else if (response.body().getMessage().equalsIgnoreCase("No Data")) {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.no_pending_payment));
                                } else {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                                }

                            } else {
                                if (response.code() == 401) {
                                    User.clear(context);
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                                } else {
                                    Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            Alert.hideProgress();
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.server_failed));
                        }
                    });
        } else {
            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * After closing every instance by broadcast, it starts a new one with action "pay_due_amount",
     * and the stored card number is sent as identification in place of the current value.
     */
    public void alertAddCard(final Context context, String title, String alertString){
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setCancelable(false).setMessage(alertString)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //closing webview activity
                            context.sendBroadcast(new Intent(ArkkSoftWebViewActivity.class.getName()));

                            context.startActivity(new Intent(context,ArkkSoftWebViewActivity.class)
                                    .putExtra("identification",User.additionalInfo.cardNumber)
                                    .putExtra("action","pay_due_amount"));
                        }
                    });
            alertDialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Registration retry: after closing every instance, it starts a new one with the same
     * identification and action "register", so the user can try another card in the same flow.
     */
    public void alertRegisterAddCard(final Context context, String title, String alertString){
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setCancelable(false).setMessage(alertString)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //closing webview activity
                            context.sendBroadcast(new Intent(ArkkSoftWebViewActivity.class.getName()));

                            context.startActivity(new Intent(context,ArkkSoftWebViewActivity.class)
                                    .putExtra("identification",identification)
                                    .putExtra("action","register"));
                        }
                    });
            alertDialog.show();

        } catch (Exception e) {

        }
    }
}
