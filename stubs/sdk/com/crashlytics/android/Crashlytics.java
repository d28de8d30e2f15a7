// Stand-in for the Crashlytics SDK, which no registry serves: writes the throwable to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * Only writes to the log, unlike Crashlytics, which records the exception as a non-fatal
     * report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
