/*
 * Receiver that passes every connectivity change to the application as online or offline.
 */
package com.valnovio.gsharpaudition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.GSharpApplication;

/**
 * Hands each connectivity change to GSharpApplication's network-state listener.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Availability is checked again with AppUtils rather than read from the broadcast, so the
        // application always gets the device's current state.
        GSharpApplication.getInstance().onNetworkStateChanged(AppUtils.isNetworkAvailable(context));
    }
}
