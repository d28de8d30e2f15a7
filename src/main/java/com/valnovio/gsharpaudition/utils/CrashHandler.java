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

    //Constructor for attaching the handler to a specific activity
    public CrashHandler(Activity context)
    {
        activity = context;
    }

    //Throws if no activity is attached
    public void checkActivity()
    {
        if (activity == null)
            throw new NullPointerException();
    }

    /**
     * Only records the throwable and does not pass it to any earlier handler.
     */
    @Override
    public void uncaughtException(Thread th, Throwable ex)
    {
        Crashlytics.logException(ex);
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.i("CrashlyticsMSG", String.valueOf(ex.getMessage()));
        ex.printStackTrace();
    }
}
