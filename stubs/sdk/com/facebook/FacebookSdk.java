// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Empty here; Facebook's version sets up the SDK for the context.
     */
    public static void sdkInitialize(Context context) {
    }
}
