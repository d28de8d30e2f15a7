/*
 * Receiver for the broadcast that UploadRecordingIntentService sends when it finishes. It passes
 * the outcome to the application object.
 */
package com.valnovio.gsharpaudition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnovio.gsharpaudition.services.UploadRecordingIntentService;
import com.valnovio.gsharpaudition.utils.GSharpApplication;

/**
 * Hands com.valnovio.CUSTOM_INTENT, sent when a recording's save ends, to GSharpApplication's
 * recording-mixing-completed listener with its outcome; a broadcast without one counts as done.
 */
public class RecordingMixingCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "saved" extra defaults to true, so a broadcast without an outcome counts as a
        // successful save.
        GSharpApplication.getInstance().onRecordingMixingCompleted(
                intent.getBooleanExtra(UploadRecordingIntentService.EXTRA_SAVED, true));
    }
}
