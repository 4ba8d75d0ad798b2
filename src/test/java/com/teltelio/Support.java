package com.teltelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltelio.API.UserResponse;
import com.teltelio.Class.User;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.StartApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-ins, reset and pointed at by the app's settings, and waiting for answers. */
public class Support {

    public static Backend backend() throws Exception {
        // A snackbar that an earlier test left showing would hold back the next one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Backend backend = Backend.get();
        backend.reset();
        StartApp.pointAtStandIns();
        return backend;
    }

    /** A user that the backend holds and that is signed in, as login leaves them (User filled, token kept). */
    public static JsonObject signIn(Backend backend) {
        JsonObject user = backend.newUser("driver@mail.example", "secret1");
        user.getAsJsonObject("address").addProperty("phone", "88887777");
        backend.newToken(user);
        User.set(Backend.GSON.fromJson(Backend.publicUser(user), UserResponse.User.class), true);
        return user;
    }

    /** The message of the alert shown last, "" if none has one. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Waits for the snackbar, gives its text and closes it with its OK, as a user does: the library
     * holds a snackbar queued behind another one only weakly, so each is closed before the next.
     */
    public static String snackbar(Activity activity) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(com.google.android.material.R.id.snackbar_text) != null;
        });
        String text = ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text;
    }

    /** Runs the main looper until the condition holds: network callbacks land on real threads first. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
