// Stand-in for Google sign-in (Play services), which no registry serves (sign-in: a plain stand-in).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Does nothing; the stub account carries whatever email it was given, asked for or not.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
