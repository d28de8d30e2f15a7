/*
 * Shared AppCompat base whose onCreate installs a CrashHandler as the default handler for uncaught
 * exceptions in every thread.
 */
package com.valnovio.gsharpaudition.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valnovio.gsharpaudition.utils.CrashHandler;

/**
 * The AppCompat activity that the screens share. It attaches the crash handler, so an uncaught
 * exception is recorded.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every activity creation, so the newest activity's handler replaces the one
        // set before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
}
