package com.valnovio.gsharpaudition;

import com.valnovio.gsharpaudition.utils.AppConfig;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import gsharp.service.GSharpService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web service stand-in for each test and points the app at it.
 */
public abstract class ServiceTestBase {
    protected GSharpService service;

    @Before
    public void startService() throws Exception {
        service = new GSharpService();
        AppConfig.baseUrl = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds, as the background work ends. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
