// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
// The login screen that LoginManager starts for a result: it answers at once with the account
// whose token a test or the start set as current, or with a cancel when there is none.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    static final String EXTRA_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        }
        finish();
    }
}
