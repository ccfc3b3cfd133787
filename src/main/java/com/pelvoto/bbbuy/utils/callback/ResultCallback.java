package com.pelvoto.bbbuy.utils.callback;

/**
 * Receives the parsed answer of a backend request on the main thread.
 */
public interface ResultCallback {

    void onResult(Object result);
}
