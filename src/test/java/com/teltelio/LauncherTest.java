/*
 * Checks that the app's launcher intent names LoginActivity and that the screen built from that
 * intent shows the username, password, remember-me, login, forgot-password and sign-up views.
 */
package com.teltelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityStartsAndShowsTheLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager's launcher entry, so this checks the
        // manifest as well as the class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.editTextUsername, R.id.editTextPassword, R.id.checkBoxRememberMe,
                R.id.buttonLogin, R.id.buttonForgotPassword, R.id.buttonSignUp}) {
            assertTrue(activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
