/*
 * Keeps the process-wide Application in a static so code without a Context can reach one. It also
 * routes broadcast events to at most one listener of each kind. Screens register through the
 * setters and receivers call onNetworkStateChanged or onRecordingMixingCompleted. An event that
 * arrives while no listener is set is dropped.
 */
package com.valnovio.gsharpaudition.utils;

import android.app.Application;
import android.content.Context;

import com.valnovio.gsharpaudition.callbacks.FlagCallback;
import com.valnovio.gsharpaudition.callbacks.StateCallback;

/**
 * The app's Application. It holds the listeners that the network-state and
 * recording-mixing-completed receivers hand their events to.
 */
public class GSharpApplication extends Application {
    private static GSharpApplication instance;
    private FlagCallback networkStateListener;
    private StateCallback recordingMixingCompletedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in onCreate, so getInstance returns null, and getContext fails, before the
        // Application has been created.
        instance = this;
    }

    public static GSharpApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void setNetworkStateListener(FlagCallback listener) {
        networkStateListener = listener;
    }

    public void setRecordingMixingCompletedListener(StateCallback listener) {
        recordingMixingCompletedListener = listener;
    }

    /**
     * Clears the listeners when they are still the given ones, so a screen that is gone leaves
     * none behind and one that came after it keeps its own.
     */
    public void clearListeners(FlagCallback networkListener, StateCallback mixingListener) {
        // Compared by identity, so a listener registered later by another screen is kept even when
        // the departing screen passes its own.
        if (networkStateListener == networkListener) {
            networkStateListener = null;
        }
        if (recordingMixingCompletedListener == mixingListener) {
            recordingMixingCompletedListener = null;
        }
    }

    public void onNetworkStateChanged(boolean connected) {
        if (networkStateListener != null) {
            networkStateListener.onFlag(connected);
        }
    }

    public void onRecordingMixingCompleted(boolean completed) {
        if (recordingMixingCompletedListener != null) {
            recordingMixingCompletedListener.onState(completed);
        }
    }
}
