// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Carries only the token; Facebook's also lists granted and denied permissions.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
