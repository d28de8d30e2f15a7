// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
// It signs in only the account whose token a test or the start sets as current.
package com.facebook;

import java.io.Serializable;

public class AccessToken implements Serializable {
    private static AccessToken current;
    final String userId;
    final String name;
    final String email;
    final String pictureUrl;

    /**
     * Holds name, email and picture, unlike Facebook's token, which carries no profile.
     */
    public AccessToken(String userId, String name, String email, String pictureUrl) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
