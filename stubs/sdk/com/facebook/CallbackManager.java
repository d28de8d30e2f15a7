// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
package com.facebook;

public class CallbackManager {
    public FacebookCallback<com.facebook.login.LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
