/*
 * Tests the wallet screens (top-up, card management and promo codes) under Robolectric against the
 * Backend and the PaymentGateway, with a signed-in user created in setUp. The user's JsonObject
 * that the backend holds is read and edited directly: balance() reads what the server credited,
 * while User.accountBalance is what the app itself shows, and tests check both. Helpers open the
 * top-up screen, pick the amount from its list dialog and select the first saved card, laying
 * lists out by hand so that their rows exist. Tests that leave gateway.approve unset expect a
 * decline, and Ui.hostedPage plays the gateway's card page.
 */
package com.teltelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.PromoCodeRequest;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataBaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.Backend;
import standin.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * A saved card in the form the backend keeps in the user's cards array. It is lenient JSON
     * with single quotes, which JsonParser accepts. The card-management test derives a second card
     * from it by swapping the account id and the last digits.
     */
    private static final String CARD = "{brand:'Visa',lastDigits:'4242',expirationMonth:'12',expirationYear:'2030',paymentAccountId:'PA-1',"
            + "networkTransactionId:'NT-1',billingAddress1:'Calle 1',billingZipcode:'10101'}";
    private Backend backend;
    /**
     * The backend's own record of the signed-in user. Adding to its cards array gives the screens
     * saved cards without any request, and its account holds the server balance.
     */
    private JsonObject user;
    private PaymentGateway gateway;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend();
        user = Support.signIn(backend);
        gateway = PaymentGateway.get();
    }

    /**
     * The server-side balance, not the app's User.accountBalance, which changes later and is
     * awaited separately.
     */
    private double balance() {
        return user.getAsJsonObject("account").get("accountBalance").getAsDouble();
    }

    /**
     * Waits until the list is shown, then measures it 480 wide and at most 750 high and lays it
     * out by hand, so that the RecyclerView binds rows before the first child is read.
     */
    private static View firstRow(Activity activity, int id) throws Exception {
        RecyclerView list = activity.findViewById(id);
        Support.waitFor(() -> list.getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    /** Chooses ₡5000 from the amount list. */
    private static <T extends Activity> T chooseAmount(T activity) {
        activity.findViewById(R.id.textViewAmount).performClick();
        ListView amounts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the amount list is expected to be 5000 in the local currency, and the assert
        // below catches a change of order.
        amounts.performItemClick(null, 1, 1);
        assertEquals(AppConfig.currencySymbol() + "5000", Ui.text(activity, R.id.textViewAmount));
        return activity;
    }

    private static AddMoneyActivity addMoney() {
        return chooseAmount(Robolectric.buildActivity(AddMoneyActivity.class).setup().get());
    }

    /**
     * The add button stays disabled until a saved card row is tapped. The row must show the mask
     * plus the last four digits and the card's expiry, and the button is enabled only after the
     * looper runs.
     */
    private static AddMoneyActivity addMoneyWithSavedCard() throws Exception {
        AddMoneyActivity activity = addMoney();
        View row = firstRow(activity, R.id.recyclerViewUsedCards);
        assertEquals(AppConfig.CARD_MASK + "4242", Ui.text(row, R.id.textViewCardNo));
        assertEquals("12/2030", Ui.text(row, R.id.textViewExpiry));
        assertFalse(activity.findViewById(R.id.buttonAddAmount).isEnabled());
        row.performClick();
        Support.waitFor(() -> activity.findViewById(R.id.buttonAddAmount).isEnabled());
        return activity;
    }

    @Test
    public void payingWithASavedCardCreditsTheSaleTheGatewayApproved() throws Exception {
        // Putting the card straight into the backend's record makes the screen load it as a saved
        // card.
        user.getAsJsonArray("cards").add(JsonParser.parseString(CARD));
        gateway.approve = true;
        AddMoneyActivity activity = addMoneyWithSavedCard();
        activity.findViewById(R.id.buttonAddAmount).performClick();
        Support.waitFor(activity::isFinishing);
        // The server balance is final once the screen finishes. The app's own balance is updated
        // asynchronously, so it is awaited afterwards.
        assertEquals(5000, balance(), 0);
        Support.waitFor(() -> User.accountBalance == 5000);
        assertEquals(activity.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApprovedSaleTheServerDoesNotConfirmIsKeptOnTheDevice() throws Exception {
        user.getAsJsonArray("cards").add(JsonParser.parseString(CARD));
        gateway.approve = true;
        // The gateway approves the sale, but the server's credit call answers 500. The payment is
        // then expected to be kept in the local payment table, with its type and JSON holding the
        // card's account id, and no credit.
        backend.route("POST", "worldpay/addAmountWithExistingCard", r -> Backend.status(500, "error"));
        AddMoneyActivity activity = addMoneyWithSavedCard();
        activity.findViewById(R.id.buttonAddAmount).performClick();
        Support.waitFor(() -> !Support.alert().isEmpty());
        try (Cursor saved = new DataBaseHandler(activity).getReadableDatabase().rawQuery("SELECT type, json FROM payment", null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(AppConfig.WORLDPAY, saved.getString(0));
            assertEquals("PA-1", JsonParser.parseString(saved.getString(1)).getAsJsonObject().get("paymentAccountId").getAsString());
        }
        assertEquals(0, balance(), 0);
    }

    @Test
    public void aSaleThatIsNotApprovedCreditsNothingAndSaysWhy() throws Exception {
        user.getAsJsonArray("cards").add(JsonParser.parseString(CARD));
        AddMoneyActivity activity = addMoneyWithSavedCard();
        activity.findViewById(R.id.buttonAddAmount).performClick();
        // Approval is left off here, so the first attempt is declined.
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.declined)));
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // a port nothing listens on. The next gateway call is therefore refused, and the screen
        // shows the server-failure alert.
        try (ServerSocket closed = new ServerSocket(0)) {
            PaymentConfig.WorldPay.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        activity.findViewById(R.id.buttonAddAmount).performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.server_failed)));
        assertEquals(0, balance(), 0);
        // Neither the decline nor the failure credits anything or closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutSavedCardsANewCardTakesTheConvertedAmount() throws Exception {
        AddMoneyActivity activity = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        // With no saved cards, the list comes back empty, and the screen shows record-not-found
        // without a retry button.
        Support.waitFor(() -> Ui.text(activity, R.id.textViewErrorTitle).equals(activity.getString(R.string.record_not_found)));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonTryAgain).getVisibility());
        // Paying by card before choosing an amount only shows a snackbar asking for one;
        // Support.snackbar reads it and closes it.
        activity.findViewById(R.id.buttonCardPayment).performClick();
        assertEquals(activity.getString(R.string.select_amount), Support.snackbar(activity));
        chooseAmount(activity).findViewById(R.id.buttonCardPayment).performClick();
        Support.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), intent.getComponent().getClassName());
        // The new-card screen gets both values: amount 10.0, which is the chosen 5000 divided by
        // 500, and localAmount 5000.0 as chosen.
        assertEquals(10.0, intent.getDoubleExtra("amount", 0), 0);
        assertEquals(5000.0, intent.getDoubleExtra("localAmount", 0), 0);
        assertEquals(AppConfig.ADD_MONEY, intent.getStringExtra("type"));
    }

    @Test
    public void theWalletPaymentIsCreditedOnlyWhenTheTokenIsCharged() throws Exception {
        AddMoneyActivity activity = addMoney();
        View wallet = activity.findViewById(R.id.constraintLayoutGooglePay);
        // The wallet row starts GONE but is clicked directly. After the progress dialog closes,
        // the row must still be enabled.
        assertEquals(View.GONE, wallet.getVisibility());
        wallet.performClick();
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        assertTrue(wallet.isEnabled());
        // The result is built by hand. The PaymentData JSON holds a tokenization token that is
        // itself a JSON string with id tok_1, hence the double escaping.
        Intent paid = new Intent().putExtra("com.google.android.gms.wallet.PaymentData",
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"{\\\"id\\\":\\\"tok_1\\\"}\"}}}");
        // Calling onActivityResult directly replays the wallet's answer. With approval off, the
        // charge fails and nothing is credited; the same token is then sent again with approval on
        // and succeeds.
        activity.onActivityResult(AppConfig.PAY_WITH_GOOGLE_REQUEST_CODE, Activity.RESULT_OK, paid);
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.payment_failed)));
        assertEquals(0, balance(), 0);
        gateway.approve = true;
        activity.onActivityResult(AppConfig.PAY_WITH_GOOGLE_REQUEST_CODE, Activity.RESULT_OK, paid);
        Support.waitFor(activity::isFinishing);
        assertEquals(5000, balance(), 0);
        Support.waitFor(() -> User.accountBalance == 5000);
    }

    @Test
    public void manageCardsRemovesACardOnlyOnYesAndShowsTheEmptyPanelAfterTheLast() throws Exception {
        user.getAsJsonArray("cards").add(JsonParser.parseString(CARD));
        // A second card, PA-2 ending 1881, so that removing the first one leaves one behind.
        user.getAsJsonArray("cards").add(JsonParser.parseString(CARD.replace("PA-1", "PA-2").replace("4242", "1881")));
        ManageCardActivity activity = Robolectric.buildActivity(ManageCardActivity.class).setup().get();
        View row = firstRow(activity, R.id.recyclerView);
        assertEquals(AppConfig.CARD_MASK + "4242", Ui.text(row, R.id.textViewCardNo));
        assertEquals("12/2030", Ui.text(row, R.id.textViewExpiry));
        Dialog ask = Ui.alertAfter(row.findViewById(R.id.imageButtonDelete));
        assertEquals(activity.getString(R.string.do_you_want_to_remove_card), Ui.message(ask));
        // button2 is the dialog's negative button, and answering No must leave both cards on the
        // backend.
        ask.findViewById(android.R.id.button2).performClick();
        assertEquals(2, user.getAsJsonArray("cards").size());
        // The same row view is used again, and OK on its dialog removes the first card, PA-1.
        Ui.alertAfter(row.findViewById(R.id.imageButtonDelete));
        Ui.ok();
        Support.waitFor(() -> user.getAsJsonArray("cards").size() == 1 && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        assertEquals("PA-2", user.getAsJsonArray("cards").get(0).getAsJsonObject().get("paymentAccountId").getAsString());
        assertEquals(activity.getString(R.string.card_removed_successfully), ShadowToast.getTextOfLatestToast());
        // The first row is fetched again because the list was rebound after the removal.
        Ui.alertAfter(firstRow(activity, R.id.recyclerView).findViewById(R.id.imageButtonDelete));
        Ui.ok();
        Support.waitFor(() -> Ui.text(activity, R.id.textViewErrorTitle).equals(activity.getString(R.string.record_not_found)));
        assertEquals(0, user.getAsJsonArray("cards").size());
        // The screen is expected to finish on a broadcast whose action is its own class name.
        activity.sendBroadcast(new Intent(ManageCardActivity.class.getName()));
        Support.waitFor(activity::isFinishing);
    }

    @Test
    public void aTopUpWithANewCardIsCreditedOnceTheGatewayApprovesAndSavesTheCardIfAsked() throws Exception {
        AddMoneyActivity wallet = addMoney();
        wallet.findViewById(R.id.buttonCardPayment).performClick();
        Support.waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        // Ui.started skips started intents without a component, such as the notification
        // permission request.
        Intent intent = Ui.started(wallet);
        AddCardActivity page = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        // With approval off, the hosted page reports a decline. OK finishes the card page while
        // the top-up screen stays open.
        Ui.hostedPage(page);
        assertEquals(page.getString(R.string.declined), Support.alert());
        Ui.ok();
        assertTrue(page.isFinishing());
        assertFalse(wallet.isFinishing());

        gateway.approve = true;
        // A fresh card page on the same Intent, now approved, credits 5000 and finishes the top-up
        // screen. The save box was unchecked, so no card is stored.
        Ui.hostedPage(Robolectric.buildActivity(AddCardActivity.class, intent).setup().get());
        Support.waitFor(() -> Support.alert().equals(page.getString(R.string.amount_added_successfully)));
        assertTrue(wallet.isFinishing());
        Support.waitFor(() -> User.accountBalance == 5000);
        assertEquals(0, user.getAsJsonArray("cards").size());
        // A third page with the save box checked credits another 5000, bringing the server balance
        // to 10000, and stores the card.
        AddCardActivity saving = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        ((CheckBox) saving.findViewById(R.id.checkBoxSaveCard)).setChecked(true);
        Ui.hostedPage(saving);
        Support.waitFor(() -> user.getAsJsonArray("cards").size() == 1 && !Alert.progressDialog.isShowing());
        assertEquals(page.getString(R.string.amount_added_successfully), Support.alert());
        assertEquals(10000, balance(), 0);
        Support.waitFor(() -> User.accountBalance == 10000);
    }

    @Test
    public void aCardAddedFromManageCardsIsSavedOnceTheGatewayApproves() throws Exception {
        gateway.approve = true;
        // The controller is kept so that the screen can be paused and resumed later; the test
        // relies on resume to reload the cards.
        ActivityController<ManageCardActivity> screen = Robolectric.buildActivity(ManageCardActivity.class).setup();
        ManageCardActivity cards = screen.get();
        Support.waitFor(() -> Ui.text(cards, R.id.textViewErrorTitle).equals(cards.getString(R.string.record_not_found)));
        cards.findViewById(R.id.buttonAddCard).performClick();
        AddCardActivity page = Ui.next(cards, AddCardActivity.class);
        // Opened from card management, the page hides the save box, and an approved card is saved
        // without crediting anything.
        assertEquals(View.GONE, page.findViewById(R.id.checkBoxSaveCard).getVisibility());
        Ui.hostedPage(page);
        Support.waitFor(() -> Support.alert().equals(page.getString(R.string.card_added_successfully)));
        Ui.ok();
        assertTrue(page.isFinishing());
        screen.pause().resume();
        View row = firstRow(cards, R.id.recyclerView);
        assertEquals(AppConfig.CARD_MASK + "4242", Ui.text(row, R.id.textViewCardNo));
        assertEquals("12/2030", Ui.text(row, R.id.textViewExpiry));
        assertEquals(0, balance(), 0);
    }

    @Test
    public void aPromoCodeIsRedeemedOncePerUser() throws Exception {
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.editTextPromocode);
        View submit = activity.findViewById(R.id.buttonSubmit);
        // An empty code only gives a snackbar. An unknown code gives an invalid alert. WELCOME2500
        // credits 2500, shown with a thousands separator and two decimals. Submitting it again is
        // refused, so the balance stays 2500.
        submit.performClick();
        assertEquals(activity.getString(R.string.enter_promocode), Support.snackbar(activity));
        code.setText("NOPE");
        submit.performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.invalid_promocode)));
        code.setText("WELCOME2500");
        submit.performClick();
        Support.waitFor(() -> Support.alert().equals(String.format(activity.getString(R.string.s_added_to_your_wallet), AppConfig.currencySymbol() + "2,500.00")));
        submit.performClick();
        Support.waitFor(() -> Support.alert().equals(activity.getString(R.string.promocode_already_used)));
        assertEquals(2500, balance(), 0);
        Support.waitFor(() -> User.accountBalance == 2500);
    }

    @Test
    public void promoCodeHistoryShowsTheRedeemedCodes() throws Exception {
        ActivityController<PromoCodeHistoryActivity> screen = Robolectric.buildActivity(PromoCodeHistoryActivity.class).setup();
        PromoCodeHistoryActivity activity = screen.get();
        // The history starts empty. A code is then redeemed straight through the authenticated API
        // client, bypassing the screen, and resuming the screen makes it load the record.
        Support.waitFor(() -> Ui.text(activity, R.id.textViewErrorTitle).equals(activity.getString(R.string.record_not_found)));
        PromoCodeRequest request = new PromoCodeRequest();
        request.code = "CHARGE1000";
        // execute runs the call synchronously on the test thread, so the code is redeemed before
        // the resume.
        assertEquals(200, ApiClient.getAuthClient().create(ApiInterface.class).addPromoCode(request).execute().body().getStatus());
        screen.pause().resume();
        View row = firstRow(activity, R.id.recyclerView);
        assertEquals("CHARGE1000", Ui.text(row, R.id.textViewCode));
        assertEquals(AppConfig.currencySymbol() + "1,000.00", Ui.text(row, R.id.textViewAmount));
        // The date depends on the clock, so only its shape is checked: two-digit day, a month
        // word, a four-digit year, then hour and minute.
        assertTrue(Ui.text(row, R.id.textViewDate).matches("\\d\\d \\S+, \\d{4} \\d\\d:\\d\\d"));
    }
}
