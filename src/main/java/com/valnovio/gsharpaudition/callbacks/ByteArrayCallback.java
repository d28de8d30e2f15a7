/*
 * Single-method listener that hands a byte array response to onBytes.
 */
package com.valnovio.gsharpaudition.callbacks;

public interface ByteArrayCallback {
    void onBytes(byte[] response);
}
