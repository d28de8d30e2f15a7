// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
// Only the "me" request is answered: the profile that the access token carries.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;

    /**
     * Parameters and method are ignored, so a requested fields list never trims the profile,
     * unlike Facebook.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response;
        if (token == null || !"me".equals(path)) {
            // Other paths or a missing token give a null response, where Facebook hands back a
            // response carrying an error.
            response = null;
        } else {
            try {
                JSONObject me = new JSONObject().put("id", token.userId).put("name", token.name).put("email", token.email);
                if (token.pictureUrl != null) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.pictureUrl)));
                }
                response = new GraphResponse(me);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
