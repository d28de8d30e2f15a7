/*
 * Broadcast receiver that turns a headset plug event into a true or false for the given callback.
 */
package com.valnovio.gsharpaudition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnovio.gsharpaudition.callbacks.BooleanCallback;

/**
 * Reports the headset plug state of ACTION_HEADSET_PLUG: true when a headset is in.
 */
public class HeadsetPluggedReceiver extends BroadcastReceiver {
    private final BooleanCallback callback;

    public HeadsetPluggedReceiver(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "state" extra is 1 when a headset is plugged in. A missing extra defaults to 0 and
        // is reported as unplugged.
        callback.onResult(intent.getIntExtra("state", 0) == 1);
    }
}
