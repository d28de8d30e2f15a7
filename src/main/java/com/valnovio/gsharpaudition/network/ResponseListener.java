/*
 * Callback that HttpRequest calls when a request ends, whether it succeeded or failed. It passes
 * the request itself so the handler can read the status and body.
 */
package com.valnovio.gsharpaudition.network;

public interface ResponseListener {

    public void onRequestComplete(HttpRequest req);

}
