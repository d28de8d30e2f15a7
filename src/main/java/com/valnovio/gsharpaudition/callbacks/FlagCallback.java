/*
 * Single-method listener that passes one boolean flag to onFlag.
 */
package com.valnovio.gsharpaudition.callbacks;

public interface FlagCallback {
    void onFlag(boolean flag);
}
