/*
 * A thin wrapper over one private SharedPreferences file that holds the signed-in user's identity.
 * Each getter returns null, or 0 for the login method, when its key was never set. The setters
 * write asynchronously with apply. Every instance opens the same named file, so separate instances
 * see each other's values.
 */
package com.valnovio.gsharpaudition.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in identity, kept in shared preferences: gis id, name, email, phone number, login
 * method (0 email, 1 Facebook, 2 Google) and profile picture URL.
 */
public class PrefsManager {
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        // Going through the application context keeps the instance from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("gsharp_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A light handle on the one preferences file; each call may make a new one.
     */
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public String getGisID() { return prefs.getString("gis_id", null); }
    public void setGisID(String gisId) { prefs.edit().putString("gis_id", gisId).apply(); }
    public String getLoginName() { return prefs.getString("login_name", null); }
    public void setLoginName(String name) { prefs.edit().putString("login_name", name).apply(); }
    public String getLoginEmail() { return prefs.getString("login_email", null); }
    public void setLoginEmail(String email) { prefs.edit().putString("login_email", email).apply(); }
    public String getLoginNumber() { return prefs.getString("login_number", null); }
    public void setLoginNumber(String number) { prefs.edit().putString("login_number", number).apply(); }
    public int getLoginMethod() { return prefs.getInt("login_method", 0); }
    public void setLoginMethod(int method) { prefs.edit().putInt("login_method", method).apply(); }
    public String getProfilePicUrl() { return prefs.getString("profile_pic_url", null); }
    public void setProfilePicUrl(String url) { prefs.edit().putString("profile_pic_url", url).apply(); }

    public void clearAll() {
        // Unlike the setters' apply, commit writes before returning, so the cleared state is
        // stored before the next read.
        prefs.edit().clear().commit();
    }
}
