package com.valnovio.gsharpaudition.callbacks;

/**
 * Single-method listener that reports whether something is present.
 */
public interface StateCallback {
    void onState(boolean isThere);
}
