/*
 * Tests the vehicle list and editor, the card tabs, and the two card-order screens: one for a
 * saved address and one for a new address. Each test signs in through Support and keeps the
 * returned user JsonObject. Rfid.list gives the backend-side lists (evs, gridkeys, orders,
 * addresses) for that user, and the tests read and edit them to set up and check server state.
 * Screens are driven through Robolectric activity controllers. Alerts are triggered and read
 * through Ui.alertAfter, Ui.message and Ui.ok, and snackbars through assertSnackbar. Static fields
 * such as User.accountBalance, User.blackList, AppConfig.API_URL and AppConfig.RFID_PRICE are set
 * or read directly.
 */
package com.teltelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.Backend;
import standin.Rfid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RfidTest {
    /**
     * The signed-in user's record, whose lists Rfid.list reads and edits.
     */
    private JsonObject user;

    @Before
    public void signIn() throws Exception {
        user = Support.signIn(Support.backend());
    }

    /** Waits for the snackbar with this message. */
    static void assertSnackbar(Activity activity, int message) throws Exception {
        // Compares the snackbar text with the given string resource.
        assertEquals(activity.getString(message), Support.snackbar(activity));
    }

    @Test
    public void vehicleListOpensTheEditorWhichSavesAndReloadsTheList() throws Exception {
        ActivityController<EVListActivity> list = Robolectric.buildActivity(EVListActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        // The signed-in user starts with two vehicles.
        Support.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        // Clicking a row must start EditEVActivity, and that same intent is used to build the
        // editor.
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditEVActivity.class.getName(), edit.getComponent().getClassName());

        EditEVActivity screen = Robolectric.buildActivity(EditEVActivity.class, edit).setup().get();
        // The spinners must start preselected from the clicked vehicle's data.
        assertEquals("2021", ((Spinner) screen.findViewById(R.id.spinnerYear)).getSelectedItem());
        assertEquals(screen.getString(R.string.IEC_62196_T2), ((Spinner) screen.findViewById(R.id.spinnerConnectorType)).getSelectedItem());
        assertEquals("BEV", ((Spinner) screen.findViewById(R.id.spinnerVehicleType)).getSelectedItem());
        ((EditText) screen.findViewById(R.id.editTextModel)).setText(" City Plus ");
        screen.findViewById(R.id.buttonUpdate).performClick();
        Support.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.ev_updated_successfully), ShadowToast.getTextOfLatestToast());
        JsonObject saved = Rfid.list(user, "evs").get(0).getAsJsonObject();
        assertEquals("City Plus", saved.get("model").getAsString());
        assertEquals(AppConfig.IEC_62196_T2, saved.get("connectorType").getAsString());

        // Pausing and resuming the list must reload it so that it shows the new model.
        list.pause().resume();
        Support.waitFor(() -> Ui.text(list.get(), R.id.textViewModel).equals("City Plus"));
    }

    @Test
    public void vehicleListShowsNoConnectionThenTheServerFailureWithTryAgain() throws Exception {
        // The port is free only while the socket is open. Once the try block closes it, nothing
        // listens there, so API calls fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the list shows no_internet_connection without a request. After
        // the network is restored, Try again reaches the closed port and shows server_failed.
        shadowOf(manager).setActiveNetworkInfo(null);
        EVListActivity list = Robolectric.buildActivity(EVListActivity.class).setup().get();
        assertEquals(list.getString(R.string.no_internet_connection), Ui.text(list, R.id.textViewErrorTitle));
        shadowOf(manager).setActiveNetworkInfo(online);
        list.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> Ui.text(list, R.id.textViewErrorTitle).equals(list.getString(R.string.server_failed)));
        assertTrue(list.findViewById(R.id.buttonTryAgain).isShown());
    }

    @Test
    public void editorChecksTheFieldsInOrderThenShowsTheServerRefusals() throws Exception {
        // A vehicle with only an evId leaves every field empty, so each press of Update reports
        // the first field still missing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEVActivity.class).putExtra("ev", "{\"evId\":99}");
        EditEVActivity screen = Robolectric.buildActivity(EditEVActivity.class, intent).setup().get();
        Spinner year = screen.findViewById(R.id.spinnerYear), connector = screen.findViewById(R.id.spinnerConnectorType),
                type = screen.findViewById(R.id.spinnerVehicleType);
        EditText make = screen.findViewById(R.id.editTextMake), model = screen.findViewById(R.id.editTextModel);
        int[] messages = {R.string.select_year_, R.string.enter_vehicle_make, R.string.enter_vehicle_model, R.string.select_connector_type, R.string.select_vehicle_type};
        Runnable[] fill = {() -> year.setSelection(1), () -> make.setText("Volto"), () -> model.setText("City"), () -> connector.setSelection(1), () -> type.setSelection(1)};
        // Each pass presses Update, expects messages[i], then fills field i. For example, pass 0
        // shows select_year_ and then picks a year, and pass 1 shows enter_vehicle_make.
        for (int i = 0; i < messages.length; i++) {
            screen.findViewById(R.id.buttonUpdate).performClick();
            assertSnackbar(screen, messages[i]);
            fill[i].run();
        }
        // Once all fields are valid, the server is asked about evId 99, which it does not know, so
        // the alert is record_not_found.
        assertEquals(screen.getString(R.string.record_not_found), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonUpdate))));

        // The stored connectorType IEC_62196_T1 must select spinner position 1. The make "Volto!"
        // passes the screen's checks but the server refuses it with invalid_make, and the screen
        // stays open.
        intent.putExtra("ev", "{\"evId\":1,\"year\":\"2021\",\"make\":\"Volto!\",\"model\":\"City\",\"connectorType\":\"IEC_62196_T1\",\"vehicleType\":\"BEV\"}");
        screen = Robolectric.buildActivity(EditEVActivity.class, intent).setup().get();
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerConnectorType)).getSelectedItemPosition());
        assertEquals(screen.getString(R.string.invalid_make), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonUpdate))));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cardTabsListByStatusAndTheRequestButtonIsBlockedAtFiveActivatedCards() throws Exception {
        // These cards are added to the backend's list before the screen loads: four Activated and
        // one Not Activated.
        JsonArray cards = Rfid.list(user, "gridkeys");
        for (String card : new String[]{"A1 Activated", "A2 Activated", "A3 Activated", "A4 Activated", "B1 Not Activated"}) {
            cards.add(JsonParser.parseString("{\"rfidHex\":\"" + card.substring(0, 2) + "\",\"cardType\":\"RFID\",\"status\":\"" + card.substring(3) + "\"}"));
        }
        ActivityController<RFIDListActivity> controller = Robolectric.buildActivity(RFIDListActivity.class).setup();
        RFIDListActivity screen = controller.get();
        // The first tab must hold 4 cards, the same number as the Activated cards.
        Support.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4);
        Button request = screen.findViewById(R.id.buttonRequestCard);
        // Four activated cards still leave the request button enabled.
        assertTrue(request.isEnabled());
        assertEquals(screen.getString(R.string.not_activated), ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).getText());
        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The pager's fragment for position 1 is found under the tag "f1". The second tab must
        // hold the one Not Activated card.
        Support.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("f1") != null
                && ((RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        // While the button is enabled, it opens RequestRFIDActivity.
        request.performClick();
        assertEquals(RequestRFIDActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A fifth activated card, here a FOB, makes five. After the reload the request button is
        // disabled, so FOB cards count toward the limit.
        cards.add(JsonParser.parseString("{\"rfidHex\":\"A5\",\"cardType\":\"FOB\",\"status\":\"Activated\"}"));
        ((ViewPager2) screen.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        controller.pause().resume();
        Support.waitFor(() -> !request.isEnabled());
    }

    /** RequestRFIDActivity with one saved address, selected, and the given cards. */
    private RequestRFIDActivity requestScreen(int rfid, int fob) throws Exception {
        // Adds the saved address to the backend before the screen loads its list.
        Rfid.list(user, "addresses").add(JsonParser.parseString("{\"addressId\":50,\"addressLine1\":\"Casa 4\",\"district\":\"Carmen\",\"city\":\"San José\",\"state\":\"San José\",\"country\":\"Costa Rica\"}"));
        RequestRFIDActivity screen = Robolectric.buildActivity(RequestRFIDActivity.class).setup().get();
        RecyclerView addresses = screen.findViewById(R.id.recyclerViewShippingAddress);
        Support.waitFor(() -> addresses.getChildCount() == 1);
        // Selecting the only address row enables ordering, once cards are also chosen.
        addresses.getChildAt(0).performClick();
        // Presses RFID plus rfid times and then FOB plus fob times. For example, (2, 1) presses
        // RFID plus twice and FOB plus once.
        for (int i = 0; i < rfid + fob; i++) screen.findViewById(i < rfid ? R.id.buttonRFIDPlus : R.id.buttonFOBPlus).performClick();
        // Runs posted main-looper work so that the counters and prices are updated before the
        // caller reads them.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Test
    public void cardsOrderedToASavedAddressArePaidFromTheBalance() throws Exception {
        // The balance is set before the screen opens, and AppConfig.RFID_PRICE is set before the
        // price is loaded.
        user.getAsJsonObject("account").addProperty("accountBalance", 20000.0);
        AppConfig.RFID_PRICE = 1;
        RequestRFIDActivity screen = requestScreen(2, 1);
        Support.waitFor(() -> Ui.text(screen, R.id.textViewRFIDCardPrice).equals("₡5,000.00"));
        // Three cards at ₡5,000.00 each make the ₡15,000.00 total, with ₡3,000.00 shipping shown
        // separately.
        assertEquals("₡15,000.00", Ui.text(screen, R.id.textViewTotal));
        assertEquals("₡3,000.00", Ui.text(screen, R.id.textViewShippingCost));
        Dialog done = Ui.alertAfter(screen.findViewById(R.id.buttonSubmit));
        assertEquals(Rfid.list(user, "orders").get(0).getAsJsonObject().get("orderId").getAsString(), Ui.text(done.getWindow().getDecorView(), R.id.textViewOrderId));
        // The balance drops from 20,000 by 15,000 plus 3,000 shipping, leaving 2,000. The order
        // also adds 3 cards, matching 2 RFID plus 1 FOB.
        assertEquals(2000.0, user.getAsJsonObject("account").get("accountBalance").getAsDouble(), 0);
        assertEquals(3, Rfid.list(user, "gridkeys").size());
        // The local User.accountBalance gets the new balance only after a later update, so the
        // test waits for it.
        Support.waitFor(() -> User.accountBalance == 2000.0);
        Ui.ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void countersStayWithinTheLimitPerOrder() throws Exception {
        // Seven RFID cards leave room for 3 FOB cards under the limit of 10, so the fourth FOB
        // press is refused with the max_n_cards toast.
        RequestRFIDActivity screen = requestScreen(7, 0);
        Button submit = screen.findViewById(R.id.buttonSubmit);
        assertTrue(submit.isEnabled());
        for (int i = 0; i < 4; i++) screen.findViewById(R.id.buttonFOBPlus).performClick();
        assertEquals("3", Ui.text(screen, R.id.textViewFOBCount));
        assertEquals(String.format(screen.getString(R.string.you_can_apply_max_n_cards), 10), ShadowToast.getTextOfLatestToast());
        // Nine minus presses stop at 0 without going negative.
        for (int i = 0; i < 9; i++) screen.findViewById(R.id.buttonRFIDMinus).performClick();
        assertEquals("0", Ui.text(screen, R.id.textViewRFIDCount));
        for (int i = 0; i < 3; i++) screen.findViewById(R.id.buttonFOBMinus).performClick();
        // With no cards at all, submit is disabled, shipping drops to ₡0.00, and adding an address
        // asks the user to choose a card first.
        assertFalse(submit.isEnabled());
        assertEquals("₡0.00", Ui.text(screen, R.id.textViewShippingCost));
        screen.findViewById(R.id.buttonAddNewAddress).performClick();
        assertSnackbar(screen, R.string.please_choose_card);
    }

    @Test
    public void theServerRefusalsOfAnOrderEachGetTheirAlert() throws Exception {
        // Triggers each server refusal in turn, changing the backend state before every submit so
        // that only the next refusal applies.
        RequestRFIDActivity screen = requestScreen(1, 0);
        JsonObject account = user.getAsJsonObject("account");
        account.addProperty("accountBalance", 100000.0);
        // An order still In Progress blocks a new one.
        Rfid.list(user, "orders").add(JsonParser.parseString("{\"status\":\"In Progress\"}"));
        assertEquals(screen.getString(R.string.rfid_card_request_in_progress), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonSubmit))));
        // Marking the order Delivered clears that refusal. Five activated cards then trigger the
        // next one.
        Rfid.list(user, "orders").get(0).getAsJsonObject().addProperty("status", "Delivered");
        for (int i = 0; i < 5; i++) Rfid.list(user, "gridkeys").add(JsonParser.parseString("{\"status\":\"Activated\"}"));
        assertEquals(screen.getString(R.string.activated_5_rfid_cards_exists), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonSubmit))));
        // Removing one card leaves four, which passes the card check, and 7999.0 then fails the
        // balance check.
        Rfid.list(user, "gridkeys").remove(0);
        account.addProperty("accountBalance", 7999.0);
        assertEquals(screen.getString(R.string.to_continue_please_add_card), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonSubmit))));
        Ui.ok();
        // Confirming the low-balance alert starts an activity with the add_card action.
        assertEquals("add_card", shadowOf(screen).getNextStartedActivity().getStringExtra("action"));
        for (String refusal : new String[]{"Negative Balance", "BlackListed"}) {
            account.addProperty("accountBalance", refusal.startsWith("N") ? -1.0 : 100000.0);
            account.addProperty("blackList", refusal.startsWith("B"));
            // User.blackList is reset first, so the assertTrue below shows that the screen set it
            // from the server's reply for both a negative balance and a blacklisted account.
            User.blackList = false;
            assertEquals(screen.getString(R.string.please_pay_due_amount), Ui.message(Ui.alertAfter(screen.findViewById(R.id.buttonSubmit))));
            assertTrue(User.blackList);
            Ui.ok();
            assertEquals("pay_due_amount", shadowOf(screen).getNextStartedActivity().getStringExtra("action"));
        }
        // All refusals leave the four cards untouched, so no refused order added cards.
        assertEquals(4, Rfid.list(user, "gridkeys").size());
    }

    @Test
    public void aDeletedAddressLeavesTheListAndTheSelection() throws Exception {
        RequestRFIDActivity screen = requestScreen(1, 0);
        assertTrue(screen.findViewById(R.id.buttonSubmit).isEnabled());
        // The delete button in the address row asks for confirmation, and confirming removes the
        // address.
        Ui.alertAfter(screen.findViewById(R.id.recyclerViewShippingAddress).findViewById(R.id.imageButtonDelete));
        Ui.ok();
        Support.waitFor(() -> screen.findViewById(R.id.constraintLayoutError).isShown());
        assertEquals(screen.getString(R.string.shipping_address_not_found_in_your_account), Ui.text(screen, R.id.textViewErrorDescription));
        assertEquals(screen.getString(R.string.shipping_address_removed_successfully), ShadowToast.getTextOfLatestToast());
        // With the only address gone, the screen shows the empty-address error, submit is disabled
        // and the backend list is empty.
        assertFalse(screen.findViewById(R.id.buttonSubmit).isEnabled());
        assertEquals(0, Rfid.list(user, "addresses").size());
    }

    @Test
    public void cardsOrderedToANewAddressPickedFromTheLists() throws Exception {
        user.getAsJsonObject("account").addProperty("accountBalance", 20000.0);
        // The card counts come in as the RFID and FOB intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestRFIDWithNewAddressActivity.class).putExtra("RFID", 1).putExtra("FOB", 1);
        RequestRFIDWithNewAddressActivity screen = Robolectric.buildActivity(RequestRFIDWithNewAddressActivity.class, intent).setup().get();
        assertEquals("₡10,000.00", Ui.text(screen, R.id.textViewTotal));
        assertEquals("₡3,000.00", Ui.text(screen, R.id.textViewShippingCost));
        // Waits for the dialog to close before picking a province.
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        // Province, canton and district are picked in order, each from a list that depends on the
        // previous choice.
        Ui.pick(screen, R.id.textViewProvince, "Alajuela");
        Ui.pick(screen, R.id.textViewCanton, "Grecia");
        Ui.pick(screen, R.id.textViewDistrict, "San Isidro");
        ((EditText) screen.findViewById(R.id.editTextOtherSign)).setText("Casa 4");
        Dialog done = Ui.alertAfter(screen.findViewById(R.id.buttonSubmit));
        assertEquals(Rfid.list(user, "orders").get(0).getAsJsonObject().get("orderId").getAsString(), Ui.text(done.getWindow().getDecorView(), R.id.textViewOrderId));
        JsonObject address = Rfid.list(user, "addresses").get(0).getAsJsonObject();
        // The picked values are stored as state, city, district and addressLine1, with Costa Rica
        // as the country.
        assertEquals("Alajuela Grecia San Isidro Casa 4 Costa Rica", address.get("state").getAsString() + " " + address.get("city").getAsString() + " "
                + address.get("district").getAsString() + " " + address.get("addressLine1").getAsString() + " " + address.get("country").getAsString());
        // 20,000 minus 10,000 for the cards and 3,000 for shipping leaves 7,000.
        assertEquals(7000.0, user.getAsJsonObject("account").get("accountBalance").getAsDouble(), 0);
        Support.waitFor(() -> User.accountBalance == 7000.0);
    }

    @Test
    public void newAddressChecksRunInOrderInBothCountryModes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestRFIDWithNewAddressActivity.class).putExtra("RFID", 1).putExtra("FOB", 0);
        RequestRFIDWithNewAddressActivity screen = Robolectric.buildActivity(RequestRFIDWithNewAddressActivity.class, intent).setup().get();
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        View submit = screen.findViewById(R.id.buttonSubmit);
        // An empty form first asks for a province, and after a province is picked it asks for a
        // canton.
        submit.performClick();
        assertSnackbar(screen, R.string.select_province);
        Ui.pick(screen, R.id.textViewProvince, "Cartago");
        submit.performClick();
        assertSnackbar(screen, R.string.select_canton);
        // The canton route now throws, so picking Limón gives a server_failed alert. After that
        // failed load, tapping the canton field asks for a province again.
        Backend.get().route("GET", "ice/auth/canton", r -> {
            throw new IllegalStateException();
        });
        Ui.pick(screen, R.id.textViewProvince, "Limón");
        assertEquals(screen.getString(R.string.server_failed), Ui.message());
        screen.findViewById(R.id.textViewCanton).performClick();
        assertSnackbar(screen, R.string.select_province);

        // Choosing Panama switches to free-text fields, which start empty.
        Ui.pick(screen, R.id.textViewCountry, "Panama");
        assertTrue(screen.findViewById(R.id.editTextProvince).isShown());
        assertEquals("", Ui.text(screen, R.id.editTextProvince));
        // Each step i sets fields[i] to values[i], except at step 0, then submits and expects
        // messages[i]. For example, "a" in the province field gives invalid_province, while
        // "Chiriquí" passes and the next submit asks for a canton. The zip code "1234" set below
        // fails only at the last step.
        String[] values = {null, "a", "Chiriquí", "b", "David", "c", "Centro", "Casa 4"};
        int[] fields = {0, R.id.editTextProvince, R.id.editTextProvince, R.id.editTextCanton, R.id.editTextCanton, R.id.editTextDistrict, R.id.editTextDistrict, R.id.editTextOtherSign};
        int[] messages = {R.string.enter_province, R.string.invalid_province, R.string.enter_canton, R.string.invalid_canton, R.string.enter_district,
                R.string.invalid_district, R.string.invalid_other_sign, R.string.enter_valid_zipcode};
        ((EditText) screen.findViewById(R.id.editTextZipCode)).setText("1234");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
            submit.performClick();
            assertSnackbar(screen, messages[i]);
        }
        ((EditText) screen.findViewById(R.id.editTextZipCode)).setText("");
        User.blackList = true;
        assertEquals(screen.getString(R.string.please_pay_due_amount), Ui.message(Ui.alertAfter(submit)));
        assertEquals(0, Rfid.list(user, "orders").size());
    }
}
