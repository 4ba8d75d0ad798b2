package com.teltelio;

import android.os.Looper;

import com.teltelio.Utils.AppConfig;

import java.util.function.BooleanSupplier;

import standin.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in backend, reset and pointed at by AppConfig, and waiting for answers. */
public class Support {

    public static Backend backend() throws Exception {
        Backend backend = Backend.get();
        backend.reset();
        AppConfig.API_URL = backend.url();
        return backend;
    }

    /** Runs the main looper until the condition holds: network callbacks land on real threads first. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
