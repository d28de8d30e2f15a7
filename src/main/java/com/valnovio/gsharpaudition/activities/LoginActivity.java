/*
 * Login screen and launcher. If an identity is already stored, it opens Home and does nothing
 * else. Email login sends the two fields to ConnectTask and stores the reply's reg_id and name.
 * Facebook and Google login first read the account's name (and, for Google, the photo URL) into
 * fields. They then start SignUpTask with that login type, and SignUpTask calls back into
 * openHomeScreenAfterSocialLogin. That method reads those fields, so they must be set before the
 * task is started.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.ConnectTask;
import com.valnovio.gsharpaudition.tasks.SignUpTask;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The launcher. With an identity stored it goes straight on to Home. Otherwise it logs in by email
 * and password through ConnectTask, or through Facebook or Google, whose account is registered or
 * found through SignUpTask with that login type. It links to sign up and to forgot password.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Tags the Google sign-in intent so onActivityResult can tell Google's answer from Facebook's.
     */
    private static final int RC_GOOGLE_SIGN_IN = 7;
    private CallbackManager callbackManager;
    private GoogleApiClient apiClient;
    /**
     * Set from the Facebook or Google account before SignUpTask starts, and read later in
     * openHomeScreenAfterSocialLogin when the task calls back.
     */
    private String socialName;
    private String socialPictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored gis id means a past login succeeded. The return skips the layout and all the
        // listeners, so callbackManager and apiClient stay unset on this path.
        if (PrefsManager.getInstance(this).getGisID() != null) {
            openHomeScreen();
            return;
        }
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before the null test, so an empty email and an empty
                // password each get their own error at once.
                final String email = required((EditText) findViewById(R.id.editTextEmail), "Email can not be empty");
                String password = required((EditText) findViewById(R.id.editTextPassword), "Password can not be empty");
                if (email == null || password == null) {
                    return;
                }
                new ConnectTask(LoginActivity.this, email, password, new JsonCallback() {
                    @Override
                    public void onJson(JSONObject reply) {
                        try {
                            // Status 1 means success, and "data" is then an object. Any other
                            // status puts a message string under "data", which is shown as a
                            // toast.
                            if (reply.getInt("status") == 1) {
                                JSONObject data = reply.getJSONObject("data");
                                // Login method 0 marks an email login. Social logins store 1 for
                                // Facebook and 2 for Google.
                                storeIdentity(data.getString("reg_id"), data.getString("name"), email, 0);
                                openHomeScreen();
                            } else {
                                Toast.makeText(LoginActivity.this, reply.getString("data"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).runIfOnline();
            }
        });
        findViewById(R.id.textViewSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        findViewById(R.id.textViewForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, EnterEmailForgotPasswordActivity.class));
            }
        });
        setupFacebookLogin();
        setupGoogleLogin();
    }

    /**
     * The trimmed text of a field, or null with the field marked when it is empty.
     */
    static String required(EditText field, String error) {
        // Surrounding spaces are dropped, so "  x  " gives "x", and a field of only spaces counts
        // as empty.
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            field.setError(error);
            return null;
        }
        return text;
    }

    private void setupFacebookLogin() {
        // The callback manager set here must exist before onActivityResult forwards non-Google
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Bundle params = new Bundle();
                // Asks the Graph API for these profile fields. The name and email are read from
                // the reply, with optString giving an empty string for a missing key.
                params.putString("fields", "id,name,email,picture.type(normal)");
                new GraphRequest(result.getAccessToken(), "me", params, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject me = response.getJSONObject();
                        socialName = me.optString("name");
                        // Social accounts go to SignUpTask with an empty password and an empty
                        // referral code. The login type "facebook" tells the service which kind of
                        // account this is.
                        new SignUpTask(LoginActivity.this, socialName, me.optString("email"), "", "", "facebook").runIfOnline();
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
            }
        });
        findViewById(R.id.buttonFacebookLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    private void setupGoogleLogin() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle. A connection
        // failure shows a toast instead of starting sign-in.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Toast.makeText(LoginActivity.this, "Google sign-in is not available", Toast.LENGTH_LONG).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        findViewById(R.id.buttonGoogleLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), RC_GOOGLE_SIGN_IN);
            }
        });
    }

    /**
     * The SDKs' sign-in screens answer here: Google's result is read from its intent, Facebook's
     * goes to the callback registered with callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than Google's is handed to the Facebook callback manager.
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            socialName = account.getDisplayName();
            // Google may have no photo for the account. In that case null is kept and later stored
            // as the profile picture URL.
            socialPictureUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
            new SignUpTask(this, socialName, account.getEmail(), "", "", "google").runIfOnline();
        }
    }

    /**
     * Called by SignUpTask once the service has registered or found the social account.
     */
    public void openHomeScreenAfterSocialLogin(String email, String regId, String loginType) {
        // Any type other than "google" is treated as Facebook, which gives login method 1 and no
        // profile picture.
        boolean google = "google".equals(loginType);
        storeIdentity(regId, socialName, email, google ? 2 : 1);
        if (google) {
            PrefsManager.getInstance(this).setProfilePicUrl(socialPictureUrl);
        }
        openHomeScreen();
    }

    private void storeIdentity(String regId, String name, String email, int loginMethod) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        // The gis id stored here is what onCreate checks on the next launch to skip the login
        // screen.
        prefs.setGisID(regId);
        prefs.setLoginName(name);
        prefs.setLoginEmail(email);
        prefs.setLoginMethod(loginMethod);
    }

    private void openHomeScreen() {
        startActivity(new Intent(this, HomeScreenActivity.class));
        // Finishing removes the login screen, so Back from Home does not return to it.
        finish();
    }
}
