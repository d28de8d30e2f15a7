// Stand-in for the Facebook SDK, which no registry serves (sign-in: a plain stand-in).
package com.facebook;

import org.json.JSONObject;

/**
 * Holds only the JSON body, without Facebook's error or connection details.
 */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
