package com.valnovio.gsharpaudition.utils;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Handler to capture uncaught exceptions
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Activity activity = null;
    // The handler that was in place before the first CrashHandler; it ends the crash as before.
    private final Thread.UncaughtExceptionHandler previous;

    //Constructor for attaching the handler to a specific activity
    public CrashHandler(Activity activity)
    {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    //Throws if no activity is attached
    public void checkActivity()
    {
        if (activity == null)
            throw new NullPointerException();
    }

    /**
     * Records the throwable, then passes it to the earlier handler.
     */
    @Override
    public void uncaughtException(Thread th, Throwable ex)
    {
        Crashlytics.logException(ex);
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.i("CrashlyticsMSG", String.valueOf(ex.getMessage()));
        ex.printStackTrace();
        if (previous != null)
            previous.uncaughtException(th, ex);
    }
}
