// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
// Signs in only the account that a test or the start hands to setAccount; with none the sign-in
// fails as cancelled.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static GoogleSignInAccount account;

    public static void setAccount(GoogleSignInAccount handed) {
        account = handed;
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new PendingResult<>(new GoogleSignInResult(account));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
