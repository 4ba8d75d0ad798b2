/*
 * Robolectric tests of ArkkSoftWebViewActivity, the card web page opened with an identification
 * and an action extra. Each test seeds a backend user's JSON (its cards array and its account's
 * blackList and accountBalance), opens the page with open or called, fires the host's callback
 * with Ui.callback, and then checks the dialog message. It also checks that the page finishes and,
 * when a payment fails, that it starts itself again with the same extras. The assertions on user
 * after each call show that the backend reads and writes these same JSON objects, so an edit
 * between calls changes the next answer.
 */
package com.teltelio;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArkkSoftWebViewActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test adds its users to this backend.
        backend = Support.backend();
    }

    /** A card on file, as a test puts one there: the card page's host (billing) holds none otherwise. */
    static JsonObject card() {
        // Every field is a string, the expiry month and year included.
        return JsonParser.parseString("{\"brand\":\"Visa\",\"lastDigits\":\"4242\",\"expirationMonth\":\"12\",\"expirationYear\":\"2030\"}").getAsJsonObject();
    }

    static ArkkSoftWebViewActivity open(String identification, String action) {
        // setup() takes the activity through create, start and resume, so the web view has already
        // loaded its URL when this returns.
        return Robolectric.buildActivity(ArkkSoftWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArkkSoftWebViewActivity.class)
                .putExtra("identification", identification).putExtra("action", action)).setup().get();
    }

    /** The signed-in user's card page for the action, after the host's callback. */
    static ArkkSoftWebViewActivity called(String action) throws Exception {
        // The identification comes from the signed-in user's additionalInfo, so a sign-in must
        // have set User first.
        ArkkSoftWebViewActivity page = open(User.additionalInfo.cardNumber, action);
        Ui.callback(page);
        return page;
    }

    @Test
    public void registerCallbackWithoutACardOnFileOffersTheCardPageAgain() throws Exception {
        // The user is created directly rather than signed in, with only a cardNumber in
        // additionalInfo, so the backend holds no card for it.
        backend.newUser("ana@mail.example", "secret1").add("additionalInfo", JsonParser.parseString("{\"cardNumber\":\"123456789\"}"));
        ArkkSoftWebViewActivity page = open("123456789", "register");
        // The loaded URL is the web view base, then the bearer token, then "/" and the
        // identification, then "/?url=" and API_URL with "auth/callBack"; for 123456789 the middle
        // reads "/123456789/?url=".
        assertEquals(PaymentConfig.ArkkSoft.WEB_VIEW_URL() + PaymentConfig.ArkkSoft.BEARER_TOKEN() + "/123456789/?url=" + AppConfig.API_URL + "auth/callBack",
                shadowOf(page.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.add_new_card), page.getSupportActionBar().getTitle());
        Ui.callback(page);
        assertEquals(page.getString(R.string.payment_failed_please_add_another_card), Ui.message());
        Ui.ok();
        assertTrue(page.isFinishing());
        // After OK, the page relaunches itself with the same identification and action, so the
        // user gets another chance to add a card.
        Intent again = Ui.started(page);
        assertEquals("123456789 register", again.getStringExtra("identification") + " " + again.getStringExtra("action"));
    }

    @Test
    public void addAndManageCardAnswerFromTheCardsOnFile() throws Exception {
        JsonObject user = Support.signIn(backend);
        // A signed-in user with no card on file gets server_failed for add_card.
        ArkkSoftWebViewActivity page = called("add_card");
        assertEquals(page.getString(R.string.server_failed), Ui.message());
        Ui.ok();
        assertTrue(page.isFinishing());

        // The card is added and the account black-listed, both on the backend and in the local
        // User flag, so manage_card has to clear both.
        user.getAsJsonArray("cards").add(card());
        user.getAsJsonObject("account").addProperty("blackList", true);
        User.blackList = true;
        page = called("manage_card");
        assertEquals(page.getString(R.string.manage_card), page.getSupportActionBar().getTitle());
        assertEquals(page.getString(R.string.card_added_successfully), Ui.message());
        // This OR is false only when both the local flag and the backend flag were cleared.
        assertFalse(User.blackList || user.getAsJsonObject("account").get("blackList").getAsBoolean());
        Ui.ok();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payDueAmountSettlesWithACardOnFileOnlyWhenAPaymentIsDue() throws Exception {
        JsonObject user = Support.signIn(backend);
        // With the account left as sign-in created it, nothing is due.
        ArkkSoftWebViewActivity page = called("pay_due_amount");
        assertEquals(page.getString(R.string.no_pending_payment), Ui.message());

        // A black-listed account has a payment due; with no card on file it fails, and after OK
        // the page restarts with the pay_due_amount action.
        user.getAsJsonObject("account").addProperty("blackList", true);
        page = called("pay_due_amount");
        assertEquals(page.getString(R.string.payment_failed_please_add_another_card), Ui.message());
        Ui.ok();
        assertEquals("pay_due_amount", Ui.started(page).getStringExtra("action"));

        // Once a card is on file, the due payment succeeds and the black-list flag is lifted.
        user.getAsJsonArray("cards").add(card());
        page = called("pay_due_amount");
        assertEquals(page.getString(R.string.last_payment_success), Ui.message());
        assertFalse(user.getAsJsonObject("account").get("blackList").getAsBoolean());

        // A negative balance also counts as due even without the black-list flag: -1500.0 is
        // settled, and the balance is back at 0.
        user.getAsJsonObject("account").addProperty("accountBalance", -1500.0);
        page = called("pay_due_amount");
        assertEquals(page.getString(R.string.last_payment_success), Ui.message());
        assertEquals(0, user.getAsJsonObject("account").get("accountBalance").getAsDouble(), 0);
    }
}
