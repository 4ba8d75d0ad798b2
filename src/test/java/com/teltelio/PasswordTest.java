/*
 * Robolectric tests of the forgot-password and change-password screens against the backend's user
 * JSON. reset opens forgot-password from the login screen, types a name and, when the name is not
 * empty, confirms the reset question. change builds the change-password screen, fills its three
 * fields and taps update. The tests check the link-sent message, each refusal, that the new
 * password then logs in through LoginActivityTest.logIn, and that failed changes leave the stored
 * password unchanged.
 */
package com.teltelio;

import com.google.gson.JsonObject;
import com.teltelio.Class.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend();
    }

    /** The forgot-password screen as the login screen opens it, with the name typed and the reset confirmed. */
    private static ForgotPasswordActivity reset(String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonForgotPassword).performClick();
        ForgotPasswordActivity screen = Ui.next(login, ForgotPasswordActivity.class);
        Ui.type(screen, R.id.editTextUsername, name);
        Ui.tap(screen, R.id.buttonResetPassword);
        // An empty name fails the local check with a snackbar, so no confirmation appears and
        // there is nothing to press OK on.
        if (!name.isEmpty()) {
            assertEquals(screen.getString(R.string.do_you_want_to_reset_password), Ui.message());
            Ui.ok();
        }
        return screen;
    }

    private static ChangePasswordActivity change(String oldPassword, String newPassword, String confirmPassword) throws Exception {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        Ui.type(screen, R.id.editTextOldPassword, oldPassword, R.id.editTextNewPassword, newPassword, R.id.editTextConfirmPassword, confirmPassword);
        Ui.tap(screen, R.id.buttonUpdatePassword);
        return screen;
    }

    @Test
    public void forgotPasswordSendsTheLinkToAHeldUser() throws Exception {
        backend.newUser("ana@mail.example", "secret1");
        ForgotPasswordActivity screen = reset("ana@mail.example");
        assertEquals(screen.getString(R.string.password_reset_link_sent_to_email), Ui.message());
        Ui.ok();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyFieldAndAnUnknownUser() throws Exception {
        ForgotPasswordActivity screen = reset("");
        assertEquals(screen.getString(R.string.enter_valid_email_or_mobile), Support.snackbar(screen));
        // An unknown name is refused in a dialog, and the screen stays open.
        screen = reset("nobody@mail.example");
        assertEquals(screen.getString(R.string.email_mobile_not_exist), Ui.message());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        Support.signIn(backend);
        ChangePasswordActivity screen = change("secret1", "secret2", "secret2");
        assertEquals(screen.getString(R.string.password_updated_successfully), Ui.message());
        Ui.ok();
        assertTrue(screen.isFinishing());
        LoginActivity login = LoginActivityTest.logIn("driver@mail.example", "secret2", false);
        assertEquals(MainActivity.class.getName(), Ui.started(login).getComponent().getClassName());
    }

    @Test
    public void changePasswordRulesAWrongOldPasswordAndAnExpiredSession() throws Exception {
        JsonObject user = Support.signIn(backend);
        // Rows hold old, new and confirm passwords and the expected snackbar, in the order the
        // screen checks them: five characters ("secre", "short") are too short, while seven
        // ("secret1") pass.
        Object[][] cases = {{"", "secret2", "secret2", R.string.enter_current_password},
                {"secre", "secret2", "secret2", R.string.current_password_is_too_short},
                {"secret1", "", "", R.string.enter_new_password},
                {"secret1", "short", "short", R.string.new_password_is_too_short},
                {"secret1", "secret1", "secret1", R.string.old_new_password_should_not_be_same},
                {"secret1", "secret2", "secret3", R.string.password_confirm_password_not_match}};
        for (Object[] c : cases) {
            ChangePasswordActivity screen = change((String) c[0], (String) c[1], (String) c[2]);
            assertEquals(screen.getString((Integer) c[3]), Support.snackbar(screen));
        }
        // This passes the local checks; the server refuses the wrong old password in a dialog, and
        // the stored password stays secret1.
        ChangePasswordActivity screen = change("wrong1", "secret2", "secret2");
        assertEquals(screen.getString(R.string.old_password_does_not_match), Ui.message());
        assertEquals("secret1", user.get("password").getAsString());

        // After newToken the token the app signed in with is refused: the change answers
        // session_expired, the local session ends, and the password stays unchanged.
        backend.newToken(user);
        screen = change("secret1", "secret2", "secret2");
        assertEquals(screen.getString(R.string.session_expired), Ui.message());
        assertFalse(User.session());
        assertEquals("secret1", user.get("password").getAsString());
    }
}
