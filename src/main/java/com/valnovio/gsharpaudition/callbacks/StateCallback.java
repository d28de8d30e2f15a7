package com.valnovio.gsharpaudition.callbacks;

/**
 * Single-method listener that reports whether a job is done.
 */
public interface StateCallback {
    void onState(boolean isDone);
}
