/*
 * End-to-end account flows against the per-test service: sign-up with emailed-code verification,
 * email login, refusals, social logins, password reset and change, and logout. signUp and logIn
 * drive the real screens by typing and clicking, and started and awaitToast wait for the resulting
 * intent or message. answerSignIn plays the screen that a sign-in SDK opened for a result. The
 * shared PrefsManager shows which identity and login method each flow stored. Social accounts are
 * cleared after every test so one test's sign-in cannot carry into the next.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.ServiceTestBase;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServiceTestBase {
    /**
     * Every instance reads the same preferences file, so this one sees what the screens write.
     */
    private final PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void forgetSocialAccounts() {
        // AccessToken and GoogleSignInApi keep static current accounts, so both are reset after
        // each test.
        AccessToken.setCurrentAccessToken(null);
        GoogleSignInApi.setAccount(null);
    }

    /** Signs up through the sign-up and verify screens with the code that the service sends. */
    private void signUp(String name, String email, String password) {
        // Each step opens the intent the previous screen started, so the test follows the path a
        // user's taps produce. The code typed is the one the service recorded for this email.
        SignUpActivity signUp = open(SignUpActivity.class, new Intent());
        type(signUp, R.id.editTextName, name);
        type(signUp, R.id.editTextEmail, email);
        type(signUp, R.id.editTextPassword, password);
        signUp.findViewById(R.id.buttonSignUp).performClick();
        Intent verify = started(signUp);
        assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
        VerifyEmailActivity verifyScreen = open(VerifyEmailActivity.class, verify);
        type(verifyScreen, R.id.editTextVerificationCode, service.verificationCode(email));
        verifyScreen.findViewById(R.id.buttonVerify).performClick();
        // Verification ends on the login screen rather than signing the user in.
        assertEquals(LoginActivity.class.getName(), started(verifyScreen).getComponent().getClassName());
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Returns without waiting, so the caller chooses whether to wait for a started intent or a
        // toast.
        return login;
    }

    @Test
    public void storedIdentityGoesStraightToHome() {
        // Any stored gis id is enough for the login screen to open home and finish itself.
        prefs.setGisID("GIS7");
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertEquals(HomeScreenActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpVerifyAndLogInReachesHomeWithTheUser() {
        signUp("Asha", "asha@example.com", "pw1");
        Intent home = started(logIn("asha@example.com", "pw1"));
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // 0 is the email login method.
        assertEquals(0, prefs.getLoginMethod());
        HomeScreenActivity homeScreen = open(HomeScreenActivity.class, home);
        // The home screen shows the name and email stored at login.
        assertEquals("Asha", ((TextView) homeScreen.findViewById(R.id.userName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) homeScreen.findViewById(R.id.userEmailId)).getText().toString());
    }

    @Test
    public void refusalsAreTold() {
        signUp("Asha", "asha@example.com", "pw1");
        // Each refusal is checked by its message; a wrong password starts no screen.
        LoginActivity login = logIn("asha@example.com", "wrong");
        awaitToast("Wrong email or password");
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty email is flagged on its field.
        LoginActivity empty = logIn("", "pw1");
        assertNotNull(((EditText) empty.findViewById(R.id.editTextEmail)).getError());

        // A second sign-up with a registered email is refused, even with a different name and
        // password.
        SignUpActivity again = open(SignUpActivity.class, new Intent());
        type(again, R.id.editTextName, "Other");
        type(again, R.id.editTextEmail, "asha@example.com");
        type(again, R.id.editTextPassword, "pw9");
        again.findViewById(R.id.buttonSignUp).performClick();
        awaitToast("This email is already registered");

        SignUpActivity fresh = open(SignUpActivity.class, new Intent());
        type(fresh, R.id.editTextName, "Ravi");
        type(fresh, R.id.editTextEmail, "ravi@example.com");
        type(fresh, R.id.editTextPassword, "pw2");
        fresh.findViewById(R.id.buttonSignUp).performClick();
        VerifyEmailActivity verify = open(VerifyEmailActivity.class, started(fresh));
        // A wrong code leaves the account unverified, so logging in later with the right password
        // is still refused.
        type(verify, R.id.editTextVerificationCode, "000000");
        verify.findViewById(R.id.buttonVerify).performClick();
        awaitToast("Verification code not correct!");
        logIn("ravi@example.com", "pw2");
        awaitToast("Please verify your email first");
    }

    /** Runs the sign-in screen that the SDK started for a result and hands its answer back. */
    @SuppressWarnings("unchecked")
    private static void answerSignIn(Activity login) throws Exception {
        // Builds the screen named by the intent the SDK started and requires it to finish during
        // setup. Its result code and intent are then delivered to the login screen as an activity
        // result.
        Intent request = shadowOf(login).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(screen, request).setup().get();
        assertTrue(signIn.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void facebookAndGoogleLoginsRegisterAndReachHome() throws Exception {
        // With no social account set, both sign-ins come back and no screen is started.
        LoginActivity nobody = open(LoginActivity.class, new Intent());
        nobody.findViewById(R.id.buttonFacebookLogin).performClick();
        answerSignIn(nobody);
        nobody.findViewById(R.id.buttonGoogleLogin).performClick();
        answerSignIn(nobody);
        // The condition is already true, so this only idles the main looper once more before
        // checking that nothing was started.
        await(() -> true);
        assertNull(shadowOf(nobody).getNextStartedActivity());

        // With an account present, a Facebook sign-in stores login method 1, the name and a gis
        // id, and opens home.
        AccessToken.setCurrentAccessToken(new AccessToken("fb1", "Ravi", "ravi@example.com", null));
        LoginActivity facebook = open(LoginActivity.class, new Intent());
        facebook.findViewById(R.id.buttonFacebookLogin).performClick();
        answerSignIn(facebook);
        assertEquals(HomeScreenActivity.class.getName(), started(facebook).getComponent().getClassName());
        assertEquals(1, prefs.getLoginMethod());
        assertEquals("Ravi", prefs.getLoginName());
        assertNotNull(prefs.getGisID());

        // Clearing first means the Google run cannot reuse the Facebook identity.
        prefs.clearAll();
        // The picture Uri points at the service, and the stored URL must keep its query.
        GoogleSignInApi.setAccount(new GoogleSignInAccount("meera@example.com", "Meera", Uri.parse(service.url() + "/gis_getProfilePic?REG_ID=x")));
        LoginActivity google = open(LoginActivity.class, new Intent());
        google.findViewById(R.id.buttonGoogleLogin).performClick();
        answerSignIn(google);
        started(google);
        // 2 is the Google method, and the stored email and picture come from that account.
        assertEquals(2, prefs.getLoginMethod());
        assertEquals("meera@example.com", prefs.getLoginEmail());
        assertTrue(prefs.getProfilePicUrl().endsWith("REG_ID=x"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        signUp("Asha", "asha@example.com", "old");
        // An email with no account is refused with its own message.
        EnterEmailForgotPasswordActivity unknown = open(EnterEmailForgotPasswordActivity.class, new Intent());
        type(unknown, R.id.editTextSearchEmail, "nobody@example.com");
        unknown.findViewById(R.id.buttonSearchEmail).performClick();
        awaitToast("No account is registered with this email");

        EnterEmailForgotPasswordActivity forgot = open(EnterEmailForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.editTextSearchEmail, "asha@example.com");
        forgot.findViewById(R.id.buttonSearchEmail).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(forgot));
        String first = service.verificationCode("asha@example.com");
        // resendCode makes the service issue a new code, so the test waits for this email's code
        // to change and then types the new one.
        reset.resendCode(null);
        await(() -> !first.equals(service.verificationCode("asha@example.com")));
        type(reset, R.id.editTextVerificationCode, service.verificationCode("asha@example.com"));
        type(reset, R.id.editTextPassword, "new");
        type(reset, R.id.editTextConfirmPassword, "new");
        reset.findViewById(R.id.buttonResetPassword).performClick();
        assertEquals(LoginActivity.class.getName(), started(reset).getComponent().getClassName());

        // After the reset only the new password logs in.
        logIn("asha@example.com", "old");
        awaitToast("Wrong email or password");
        assertEquals(HomeScreenActivity.class.getName(), started(logIn("asha@example.com", "new")).getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromEditProfile() {
        signUp("Asha", "asha@example.com", "pw1");
        started(logIn("asha@example.com", "pw1"));
        // The edit screen prefills name, email and phone number from the stored identity; the
        // phone number is set here.
        prefs.setLoginNumber("9876543210");
        EditProfileActivity profile = open(EditProfileActivity.class, new Intent());
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("asha@example.com", ((EditText) profile.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals("9876543210", ((EditText) profile.findViewById(R.id.editTextPhoneNumber)).getText().toString());
        // Picking an image starts an ACTION_GET_CONTENT request for a result.
        profile.pickImage(null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        profile.findViewById(R.id.buttonChangePassword).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class, started(profile));

        type(change, R.id.editTextOldPassword, "pw1");
        type(change, R.id.editTextNewPassword, "pw2");
        // Differing new and confirm passwords are flagged on the confirm field.
        type(change, R.id.editTextNewConfirmPassword, "pw3");
        change.findViewById(R.id.buttonChangePasswordConfirm).performClick();
        assertNotNull(((EditText) change.findViewById(R.id.editTextNewConfirmPassword)).getError());

        // With matching new passwords but a wrong old one, the change is refused with a toast.
        type(change, R.id.editTextOldPassword, "wrong");
        type(change, R.id.editTextNewConfirmPassword, "pw2");
        change.findViewById(R.id.buttonChangePasswordConfirm).performClick();
        awaitToast("Old password is wrong");

        type(change, R.id.editTextOldPassword, "pw1");
        change.findViewById(R.id.buttonChangePasswordConfirm).performClick();
        awaitToast("Password changed successfully!!");
        // On success the screen closes. Clearing prefs makes the next login use credentials, which
        // shows the new password is in effect.
        assertTrue(change.isFinishing());
        prefs.clearAll();
        started(logIn("asha@example.com", "pw2"));
    }

    @Test
    public void logOutClearsTheStoreForEachLoginMethod() {
        // Methods 0, 1 and 2 cover email, Facebook and Google. Each pass stores an identity, logs
        // out through the drawer item, and expects the login screen with the gis id cleared.
        for (int method = 0; method <= 2; method++) {
            prefs.setGisID("GIS1");
            prefs.setLoginMethod(method);
            HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
            home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.nav_logout_button));
            Intent login = started(home);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertNull(prefs.getGisID());
        }
    }
}
