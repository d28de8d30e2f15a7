/*
 * Single-method listener that passes one String response to onString.
 */
package com.valnovio.gsharpaudition.callbacks;

public interface StringCallback {
    void onString(String response);
}
