/*
 * Robolectric tests that drive the signed-in screens (home drawer and list, profile, edit profile,
 * edit other info and settings) against the Backend returned by Support.backend(). signIn gives
 * each test a user JsonObject held by that backend and loads the same user into User. A test can
 * then change a field on that object, trigger a reload or a save, and assert both what the screen
 * shows and what the backend object now holds. profile() keeps the profile screen's controller in
 * profileScreen, so later steps can pause and resume it to make the screen refresh after an editor
 * finishes. Ui and Support helpers find dialogs, snackbars and started intents, and wait for
 * asynchronous work.
 */
package com.teltelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltelio.API.UserResponse;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by signIn before each test from Support.backend(). Tests can replace single routes on
     * it, as the failing PUT and POST routes below do.
     */
    private Backend backend;
    /**
     * The backend's record of the signed-in user. Tests edit it directly to change what the next
     * fetch returns, and read it back to check what a save sent.
     */
    private JsonObject user;
    /**
     * Only profile() sets this. The edit tests use it to pause and resume the profile screen after
     * the editor finishes, so the profile shows the saved values.
     */
    private ActivityController<MyProfileActivity> profileScreen;

    /**
     * Gives the user one fixed Costa Rican address and additionalInfo record that later assertions
     * rely on; for example, cardNumber 112345678 is expected on screen as 1-1234-5678. User.clear
     * runs before User.set so no user state from an earlier test remains. User.set receives the
     * backend's public view of the user, not the raw JsonObject.
     */
    @Before
    public void signIn() throws Exception {
        backend = Support.backend();
        user = Support.signIn(backend);
        user.addProperty("firstName", "Ana Mora");
        user.add("address", JsonParser.parseString("{addressId:1,addressLine1:'Calle 5',district:'Carmen',city:'San José',state:'San José',country:'Costa Rica',zipCode:'10101',countryCode:'+506',phone:'88887777'}"));
        user.add("additionalInfo", JsonParser.parseString("{cardType:'Physical ID',cardNumber:'112345678',niseNumber:'N1',distributionCompany:'Distribuidora Norte',requiredDigitalInvoice:true,invoiceEmail:'bills@mail.example',maritalStatus:'Single',profession:'Engineer'}"));
        User.clear(RuntimeEnvironment.getApplication());
        User.set(Backend.GSON.fromJson(Backend.publicUser(user), UserResponse.User.class), true);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * launches. If nothing was started, the chained getComponent call fails.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * setup() takes the activity through create, start and resume. The wait on the scroll view
     * becoming visible is what the tests treat as the profile data having arrived.
     */
    private MyProfileActivity profile() throws Exception {
        profileScreen = Robolectric.buildActivity(MyProfileActivity.class).setup();
        MyProfileActivity profile = profileScreen.get();
        Support.waitFor(() -> profile.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void homeOpensEachJoinedScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigationView);
        // items[i] must open screens[i]. next(home) is read after each action, so each launch is
        // checked and consumed before the next item is tried.
        int[] items = {R.id.nav_charging_activity, R.id.nav_charging_session, R.id.nav_account, R.id.nav_settings};
        Class<?>[] screens = {ChargingActivityActivity.class, ReservationListActivity.class, AddMoneyActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(home));
        }
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Laying the list out at a fixed 1080 by 4000 size makes the RecyclerView bind its rows,
        // so getChildAt can reach all eight entries. rows[i] is the screen that row i must open.
        list.layout(0, 0, 1080, 4000);
        Class<?>[] rows = {MyProfileActivity.class, EVListActivity.class, ArkkSoftWebViewActivity.class, RFIDListActivity.class,
                RFIDRequestListActivity.class, PromoCodeActivity.class, PromoCodeHistoryActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            list.getChildAt(i).performClick();
            assertEquals(rows[i].getName(), next(home));
        }
        // Logout asks for confirmation. After OK and draining the main looper, the session must be
        // gone, home must be finishing and LoginActivity must have been started.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Ui.ok();
        shadowOf(home.getMainLooper()).idle();
        assertFalse(User.session());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(home));
    }

    @Test
    public void profileShowsWhatTheStandInHoldsByCountryIdTypeAndAccountState() throws Exception {
        // Spanish values are stored here. Casado is shown through the married string resource,
        // while Abogada is shown exactly as stored.
        user.getAsJsonObject("additionalInfo").addProperty("maritalStatus", "Casado");
        user.getAsJsonObject("additionalInfo").addProperty("profession", "Abogada");
        MyProfileActivity profile = profile();
        // Ui.text joins the texts of the given views with single spaces. The image view holds the
        // single letter A for this user.
        assertEquals("A Ana Mora +506 88887777", Ui.text(profile, R.id.textViewProfileImage, R.id.textViewFullName, R.id.textViewMobile));
        assertEquals("Calle 5, Carmen, San José, San José, Costa Rica - 10101", Ui.text(profile, R.id.textViewAddress));
        // A Physical ID of 112345678 is shown grouped as 1-1234-5678.
        assertEquals(profile.getString(R.string.physical_id) + " 1-1234-5678 N1", Ui.text(profile, R.id.textViewIDType, R.id.textViewIDNumber, R.id.textViewNISENumber));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textViewInvoiceMail).getVisibility());
        assertEquals(profile.getString(R.string.yes) + " " + profile.getString(R.string.married) + " Abogada",
                Ui.text(profile, R.id.textViewRequiredDigitalInvoice, R.id.textViewMaritalStatus, R.id.textViewProfession));

        // Switching to Panama and a state-institution ID changes the layout. The number 3101123456
        // is shown as 3-101-123456, and the NISE, distribution company and invoice mail views are
        // hidden even though an invoice email is still set.
        user.getAsJsonObject("address").addProperty("country", "Panama");
        user.getAsJsonObject("additionalInfo").addProperty("cardType", "Institución del Estado");
        user.getAsJsonObject("additionalInfo").addProperty("cardNumber", "3101123456");
        user.getAsJsonObject("additionalInfo").addProperty("invoiceEmail", "driver@mail.example");
        // buttonTryAgain makes the screen fetch the user again. The wait ends once the new ID
        // number appears.
        profile.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> Ui.text(profile, R.id.textViewIDNumber).equals("3-101-123456"));
        for (int id : new int[]{R.id.textViewNISENumber, R.id.textViewDistributionCompanyLabel, R.id.textViewInvoiceMail}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
        // A refetch that finds the account disabled ends the session and shows the user_disabled
        // message. After OK the profile screen finishes.
        user.addProperty("enabled", false);
        profile.findViewById(R.id.buttonTryAgain).performClick();
        Support.waitFor(() -> !User.session());
        assertEquals(profile.getString(R.string.user_disabled), Ui.message());
        Ui.ok();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void editProfileReachesTheStandInAndTheProfile() throws Exception {
        MyProfileActivity profile = profile();
        profile.findViewById(R.id.buttonUpdateProfile).performClick();
        // The editor is built with the intent the update button launched, so it starts the same
        // way it would on a device.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Alert.progressDialog is shared static state. Waiting for it to close means the editor
        // has finished loading the user.
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        assertEquals("1-1234-5678", Ui.text(edit, R.id.editTextIDNumber));
        ((EditText) edit.findViewById(R.id.editTextFullName)).setText("Ana Mora Solís");
        // Picking province, canton and district replaces state, city and district in the saved
        // address. addressLine1, zipCode and phone keep their values, as the JSON check below
        // shows.
        Ui.pick(edit, R.id.textViewProvince, "Heredia");
        Ui.pick(edit, R.id.textViewCanton, "Barva");
        Ui.pick(edit, R.id.textViewDistrict, "San Pablo");
        edit.findViewById(R.id.buttonUpdate).performClick();
        Support.waitFor(edit::isFinishing);
        // Pausing and resuming the profile screen makes it fetch again, so the edit must appear
        // there too.
        profileScreen.pause().resume();
        assertEquals("Ana Mora Solís", user.get("firstName").getAsString());
        assertEquals("{\"addressId\":1,\"addressLine1\":\"Calle 5\",\"district\":\"San Pablo\",\"city\":\"Barva\",\"state\":\"Heredia\",\"country\":\"Costa Rica\",\"zipCode\":\"10101\",\"countryCode\":\"+506\",\"phone\":\"88887777\"}",
                user.get("address").toString());
        // The card number stays undashed on the backend even though the editor showed it with
        // dashes.
        assertEquals("112345678", user.getAsJsonObject("additionalInfo").get("cardNumber").getAsString());
        assertEquals("Ana Mora Solís", Ui.text(profile, R.id.textViewFullName));
        assertEquals("Calle 5, San Pablo, Barva, Heredia, Costa Rica - 10101", Ui.text(profile, R.id.textViewAddress));
    }

    @Test
    public void editProfileChecksTheFormAndKeepsTheUserUntilTheServerAccepts() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        ((EditText) edit.findViewById(R.id.editTextFullName)).setText("Ana");
        edit.findViewById(R.id.buttonUpdate).performClick();
        shadowOf(edit.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.full_name_should_n_characters), Support.snackbar(edit));
        ((EditText) edit.findViewById(R.id.editTextFullName)).setText("Ana Mora");
        ((EditText) edit.findViewById(R.id.editTextOtherSign)).setText("Avenida 2");
        // From here on the update request gets HTTP 500. The editor must show the generic error
        // and stay open, and User.address must keep Calle 5, so Avenida 2 is not applied locally
        // before the server accepts it.
        backend.route("PUT", "ice/userDetails", r -> Backend.status(500, "error"));
        edit.findViewById(R.id.buttonUpdate).performClick();
        Support.waitFor(() -> !Alert.progressDialog.isShowing());
        assertEquals(edit.getString(R.string.somthing_went_wrong), Ui.message());
        assertEquals("Calle 5", User.address.addressLine1);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editOtherInfoReachesTheStandInAndTheProfile() throws Exception {
        MyProfileActivity profile = profile();
        profile.findViewById(R.id.buttonUpdateOtherInfo).performClick();
        EditOtherInfoActivity edit = Robolectric.buildActivity(EditOtherInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The stored value Single is shown through the localized single string.
        assertEquals(edit.getString(R.string.single), Ui.text(edit, R.id.textViewMaritalStatus));
        // After picking entry 3 of marital_status_list the free-text marital status field is used.
        // A one-letter U is rejected with invalid_marital_status.
        Ui.pick(edit, R.id.textViewMaritalStatus, edit.getResources().getStringArray(R.array.marital_status_list)[3]);
        ((EditText) edit.findViewById(R.id.editTextMaritalStatus)).setText("U");
        edit.findViewById(R.id.buttonUpdate).performClick();
        shadowOf(edit.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.invalid_marital_status), Support.snackbar(edit));
        ((EditText) edit.findViewById(R.id.editTextMaritalStatus)).setText(" Unión libre ");
        ((EditText) edit.findViewById(R.id.editTextProfession)).setText("Abogada");
        // The padded value " Unión libre " is saved trimmed. Every other additionalInfo field
        // keeps its value and order, as the JSON below shows.
        edit.findViewById(R.id.buttonUpdate).performClick();
        Support.waitFor(edit::isFinishing);
        profileScreen.pause().resume();
        assertEquals("{\"cardType\":\"Physical ID\",\"cardNumber\":\"112345678\",\"niseNumber\":\"N1\",\"distributionCompany\":\"Distribuidora Norte\",\"requiredDigitalInvoice\":true,\"invoiceEmail\":\"bills@mail.example\",\"maritalStatus\":\"Unión libre\",\"profession\":\"Abogada\"}",
                user.get("additionalInfo").toString());
        assertEquals("Unión libre", Ui.text(profile, R.id.textViewMaritalStatus));
        assertEquals("Abogada", Ui.text(profile, R.id.textViewProfession));
    }

    @Test
    public void settingsSwitchIsSavedAndShownAgain() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Support.waitFor(() -> settings.findViewById(R.id.imageButtonSave).getVisibility() == View.VISIBLE);
        // Toggling the interrupted-session switch and then saving shows a success alert. OK
        // finishes the screen.
        settings.findViewById(R.id.switchChargingSessionInterrupted).performClick();
        assertEquals(settings.getString(R.string.settings_updated_successfully), Ui.message(Ui.alertAfter(settings.findViewById(R.id.imageButtonSave))));
        Ui.ok();
        shadowOf(settings.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // A new SettingsActivity loads the settings again. The toggled switch being off proves the
        // change was saved, and the charger-available switch keeps its on state.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Support.waitFor(() -> again.findViewById(R.id.imageButtonSave).getVisibility() == View.VISIBLE);
        assertFalse(((android.widget.Switch) again.findViewById(R.id.switchChargingSessionInterrupted)).isChecked());
        assertTrue(((android.widget.Switch) again.findViewById(R.id.switchChargerBecomeAvailable)).isChecked());
    }

    @Test
    public void languageChangeRestartsTheAppInThatLanguage() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The app starts in Spanish, so the English radio button reads Inglés.
        assertEquals("Inglés", Ui.text(settings, R.id.radioButtonEnglish));
        settings.findViewById(R.id.radioButtonEnglish).performClick();
        Ui.ok();
        // After confirming, the restart intent is started asynchronously. The wait ends once one
        // is queued.
        Support.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The choice is stored locally under AppConfig.LANGUAGE (read with es as the default) and
        // also in the backend user's profile.
        assertEquals("en", new DataProcessor(settings).getString(AppConfig.LANGUAGE, "es"));
        assertEquals("en", user.getAsJsonObject("profile").get("language").getAsString());
        // The restart clears the task. The LoginActivity it leads to, and a fresh settings screen,
        // now show English text.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertEquals("Log in", Ui.text(login, R.id.buttonLogin));
        assertEquals("English", Ui.text(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.radioButtonEnglish));
    }

    @Test
    public void aRefusedLanguageChangePutsBackTheLanguageInForce() throws Exception {
        // The language POST fails with HTTP 500. After English is confirmed, the app shows the
        // generic error, keeps es stored and checks Spanish again.
        backend.route("POST", "languageSettings", r -> Backend.status(500, "error"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton english = settings.findViewById(R.id.radioButtonEnglish), spanish = settings.findViewById(R.id.radioButtonSpanish);
        english.performClick();
        Ui.ok();
        Dialog failed = Ui.dialog();
        assertEquals(settings.getString(R.string.somthing_went_wrong), Ui.message(failed));
        assertEquals("es", new DataProcessor(settings).getString(AppConfig.LANGUAGE, "es"));
        assertTrue(spanish.isChecked());
        // A second attempt opens a new confirmation dialog rather than reusing the failed one.
        // Cancelling it with the negative button also leaves Spanish checked.
        english.performClick();
        assertNotSame(failed, Ui.dialog());
        Ui.dialog().findViewById(android.R.id.button2).performClick();
        Support.waitFor(spanish::isChecked);
    }
}
