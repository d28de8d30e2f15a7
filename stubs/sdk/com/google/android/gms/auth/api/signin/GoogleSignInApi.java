// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
// Its sign-in intent opens SignInActivity, which signs in only the account that a test or the
// start hands to setAccount; with none the sign-in fails as cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static GoogleSignInAccount account;

    public static void setAccount(GoogleSignInAccount handed) {
        account = handed;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.context, SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(SignInActivity.EXTRA_ACCOUNT));
    }

    /**
     * Always reports success and leaves the account set, so the next sign-in returns it again;
     * Google's sign-out clears the signed-in account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
