/*
 * Checks that the app's broadcast receivers pass what they hear on to callbacks, and that the
 * screen's crash handler records an uncaught exception and hands it on. The headset receiver is
 * called directly, while the network and mixing receivers get real broadcasts and report through
 * listeners stored on the GSharpApplication instance. The listeners must be set before the
 * broadcasts go out. Every callback appends to one list, so each assertion also fixes the order of
 * arrival.
 */
package com.valnovio.gsharpaudition.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valnovio.gsharpaudition.activities.EnterEmailForgotPasswordActivity;
import com.valnovio.gsharpaudition.callbacks.BooleanCallback;
import com.valnovio.gsharpaudition.callbacks.FlagCallback;
import com.valnovio.gsharpaudition.callbacks.StateCallback;
import com.valnovio.gsharpaudition.utils.GSharpApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each callback value in arrival order; JUnit builds a new instance per test, so
     * every test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void headsetStateReachesItsCallback() {
        HeadsetPluggedReceiver receiver = new HeadsetPluggedReceiver(new BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                heard.add(isSuccess);
            }
        });
        // A "state" extra of 1 must come out as true and 0 as false.
        receiver.onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        receiver.onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(java.util.Arrays.asList(true, false), heard);
    }

    @Test
    public void broadcastsReachTheApplicationListeners() {
        GSharpApplication.getInstance().setNetworkStateListener(new FlagCallback() {
            @Override
            public void onFlag(boolean flag) {
                heard.add("network " + flag);
            }
        });
        GSharpApplication.getInstance().setRecordingMixingCompletedListener(new StateCallback() {
            @Override
            public void onState(boolean isThere) {
                heard.add("mixed " + isThere);
            }
        });
        // Both listeners are already set, so the receivers have somewhere to report when the
        // broadcasts arrive.
        context.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(new RecordingMixingCompletedReceiver(), new IntentFilter("com.valnovio.CUSTOM_INTENT"));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent("com.valnovio.CUSTOM_INTENT"));
        // sendBroadcast only queues delivery on the main looper; without idling it, no receiver
        // runs and the list stays empty.
        shadowOf(getMainLooper()).idle();
        // The connectivity intent carries no extras, yet the network listener is still expected to
        // hear true.
        assertEquals(java.util.Arrays.asList("network true", "mixed true"), heard);
    }

    @Test
    public void uncaughtExceptionsOfTheScreensAreRecordedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is the default in place before the screen starts, so it is the one the
        // screen's handler must hand exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        // The screen is built twice, and the exception must still be handed on exactly once, so
        // installing the handler again must not chain it to itself.
        Robolectric.buildActivity(EnterEmailForgotPasswordActivity.class).setup();
        Robolectric.buildActivity(EnterEmailForgotPasswordActivity.class).setup();
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("lost connection");
        });
        failing.start();
        // Joining makes sure the handler has finished before the log and the list are read.
        failing.join();
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Crashlytics").get(0);
        assertEquals("lost connection", logged.throwable.getMessage());
        assertEquals(1, handedOn.size());
        // The throwable handed on must be the very one that was logged.
        assertEquals(logged.throwable, handedOn.get(0));
    }
}
