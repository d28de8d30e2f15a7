/*
 * Single-method listener that receives one org.json JSONObject through onJson.
 */
package com.valnovio.gsharpaudition.callbacks;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(JSONObject json);
}
