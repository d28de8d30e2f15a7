/*
 * A JUnit base for Robolectric tests that run the app against a GSharpService started for each
 * test. Before each test it starts the service, points AppConfig.baseUrl at its url and grants the
 * network permissions; after each test it stops the service. The static helpers open activities
 * and type into fields. They also wait for started activities or toasts by pumping the main
 * looper, and fake connectivity, camera hardware and playable media, so a test can walk the
 * screens as a user would.
 */
package com.valnovio.gsharpaudition;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import gsharp.service.GSharpService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web service stand-in for each test and points the app at it; helpers to drive the
 * screens as a user would.
 */
public abstract class ServiceTestBase {
    protected GSharpService service;

    @Before
    public void startService() throws Exception {
        service = new GSharpService();
        // Set before any screen is built, so every request made during the test reaches this
        // service.
        AppConfig.baseUrl = service.url();
        // The user has accepted the permissions that Home asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds, as the background work ends. */
    protected static void await(BooleanSupplier condition) {
        // A 20 s budget. The loop idles the main looper every 5 ms so callbacks posted from
        // background threads run, and stops once the condition holds or time runs out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle, so work posted just as the condition became true runs before the
        // assertion and before the caller goes on.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass overrides any component already in the intent, so an intent captured by started
        // can be replayed against its own screen. setup runs create, start and resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Waits for the screen to start another and hands back that intent. */
    public static Intent started(Activity screen) {
        // peek does not consume the intent, so the wait leaves it for getNext to take and remove.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by a different one does
        // not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A verified account, as the sign-up screens leave it, stored as the signed-in identity. */
    protected String signedIn(String name, String email) throws Exception {
        // The first element of register's result is the JSON reply, and its data.reg_id is the new
        // account id.
        JSONObject reply = new JSONObject(ApiClient.register(name, email, "pw1", "", "email",
                RuntimeEnvironment.getApplication())[0]);
        String regId = reply.getJSONObject("data").getString("reg_id");
        // Verifies with the code the service issued for this email, so the account can log in.
        ApiClient.verifyAccount(regId, service.verificationCode(email), RuntimeEnvironment.getApplication());
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // Writes the same keys the app reads for the signed-in user, so screens opened next see
        // this identity.
        prefs.setGisID(regId);
        prefs.setLoginName(name);
        prefs.setLoginEmail(email);
        return regId;
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile get the same state, so whichever network type the app asks about
        // reports online or offline alike.
        NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, online));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, online));
    }

    /**
     * The device of an audition: camera, permissions granted, and animators that end at once, so
     * their frames do not run the clock on to the end of a track.
     */
    protected static void deviceWithCamera() {
        // A duration scale of 0 makes animators finish at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers cameras 0 and 1 with facing equal to the id, which covers the back-facing and
        // front-facing constants.
        for (int camera = 0; camera < 2; camera++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = camera;
            ShadowCamera.addCameraInfo(camera, info);
            // Each camera gets a QUALITY_480P profile at 640 by 480, so code that asks for that
            // quality on either camera finds one.
            ShadowCamcorderProfile.addProfile(camera, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    /** Media at this path plays for 20 s, however the player is handed it. */
    protected static void playable(String path) {
        // Registered twice, once as a Uri data source and once as a plain path, so the 20000 ms
        // duration is found whether the player is given a Uri or a String.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }
}
