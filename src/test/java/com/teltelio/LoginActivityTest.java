/*
 * Robolectric tests of LoginActivity. logIn builds a new login screen, types the credentials, sets
 * remember-me and taps login, and PasswordTest reuses it. The first test covers success: home
 * starts, User.token and User.userId take the backend user's values, and the next screen is
 * prefilled only when remember-me was on. The second covers the local field checks, each refusal
 * the backend gives for an account state, and the message shown when the server can't be reached.
 */
package com.teltelio;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.teltelio.API.ApiClient;
import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend();
    }

    static LoginActivity logIn(String user, String password, boolean rememberMe) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(activity, R.id.editTextUsername, user, R.id.editTextPassword, password);
        ((CheckBox) activity.findViewById(R.id.checkBoxRememberMe)).setChecked(rememberMe);
        Ui.tap(activity, R.id.buttonLogin);
        return activity;
    }

    @Test
    public void logsInToHomeAndRemembersTheCredentialsOnlyWhenAsked() throws Exception {
        // newUser returns the backend's JSON for the user, whose token and userId the client must
        // copy on login.
        JsonObject user = backend.newUser("ana@mail.example", "secret1");
        LoginActivity activity = logIn("ana@mail.example", "secret1", true);
        assertEquals(MainActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(user.get("token").getAsString(), User.token);
        assertEquals(user.get("userId").getAsInt(), User.userId);

        // A new login screen shows the remembered name, password and checked box.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ana@mail.example", Ui.text(activity, R.id.editTextUsername));
        assertEquals("secret1", Ui.text(activity, R.id.editTextPassword));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxRememberMe)).isChecked());

        // Logging in with remember-me off clears what was stored, so the next screen is empty.
        logIn("ana@mail.example", "secret1", false);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", Ui.text(activity, R.id.editTextUsername));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxRememberMe)).isChecked());
    }

    @Test
    public void emptyFieldsRefusalsAndAnUnreachableServerGiveTheirMessages() throws Exception {
        LoginActivity activity = logIn("", "", false);
        assertEquals(activity.getString(R.string.enter_valid_email_or_mobile), Support.snackbar(activity));
        activity = logIn("ana@mail.example", "", false);
        assertEquals(activity.getString(R.string.enter_password), Support.snackbar(activity));

        // Each user differs in one way: unverified status, an Admin role, enabled false, or
        // inactive status.
        backend.newUser("new@mail.example", "pw").getAsJsonObject("profile").addProperty("status", "UNVERIFIED");
        backend.newUser("admin@mail.example", "pw").getAsJsonObject("role").addProperty("name", "Admin");
        backend.newUser("off@mail.example", "pw").addProperty("enabled", false);
        backend.newUser("idle@mail.example", "pw").getAsJsonObject("profile").addProperty("status", "INACTIVE");
        // Rows hold login, password and expected message; ana does not exist in this test; a wrong
        // password is reported before the activation status; INACTIVE gets the same message as
        // UNVERIFIED.
        Object[][] cases = {{"ana@mail.example", "pw", R.string.email_mobile_not_exist},
                {"new@mail.example", "secret", R.string.invalid_password},
                {"new@mail.example", "pw", R.string.not_activated_login_alert},
                {"admin@mail.example", "pw", R.string.use_driver_credentials_for_login},
                {"off@mail.example", "pw", R.string.user_disabled},
                {"idle@mail.example", "pw", R.string.not_activated_login_alert}};
        for (Object[] c : cases) {
            activity = logIn((String) c[0], (String) c[1], false);
            // The login is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), activity.getString((Integer) c[2]), Ui.message());
            assertNull(Ui.started(activity));
        }

        // ApiClient keeps its Retrofit instance in a static field; clearing it makes the next
        // request build one from the changed API_URL.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        AppConfig.API_URL = "http://127.0.0.1:1/";
        try {
            // The request cannot reach this address, so login ends in the server_failed snackbar.
            activity = logIn("ana@mail.example", "pw", false);
            assertEquals(activity.getString(R.string.server_failed), Support.snackbar(activity));
        } finally {
            // Cleared again so that no later request reuses the client bound to this address.
            retrofit.set(null, null);
        }
    }
}
