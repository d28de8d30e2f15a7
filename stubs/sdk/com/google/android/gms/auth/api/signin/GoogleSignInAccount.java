// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/**
 * Offers only email, name and photo; Google's account also gives id, tokens and more.
 */
public class GoogleSignInAccount implements Serializable {
    private final String email;
    private final String displayName;
    private final String photoUrl;

    public GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl == null ? null : photoUrl.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
