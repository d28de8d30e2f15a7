// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
// The sign-in screen that GoogleSignInApi's intent starts for a result: it answers at once with
// the account that a test or the start handed to GoogleSignInApi.setAccount, or with a cancel
// when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleSignInApi.account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, GoogleSignInApi.account));
        }
        finish();
    }
}
