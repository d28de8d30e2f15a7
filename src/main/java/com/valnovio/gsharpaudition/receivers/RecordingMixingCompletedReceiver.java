package com.valnovio.gsharpaudition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnovio.gsharpaudition.utils.GSharpApplication;

/**
 * Hands com.valnovio.CUSTOM_INTENT, sent when a recording's mix is done, to GSharpApplication's
 * recording-mixing-completed listener.
 */
public class RecordingMixingCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GSharpApplication.getInstance().onRecordingMixingCompleted(true);
    }
}
