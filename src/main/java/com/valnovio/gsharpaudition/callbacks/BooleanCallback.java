/*
 * Single-method listener that delivers one boolean success result through onResult.
 */
package com.valnovio.gsharpaudition.callbacks;

public interface BooleanCallback {
    void onResult(boolean isSuccess);
}
