// Stand-in for Firebase, which no registry serves: storage keeps each file under a folder of the
// app's files on this machine and hands back its location.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context context;

    public static void initializeApp(Context appContext) {
        // Only keeps the context; Firebase's also reads options and returns the app.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
