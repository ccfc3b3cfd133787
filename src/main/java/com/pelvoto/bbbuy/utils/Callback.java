package com.pelvoto.bbbuy.utils;

/**
 * A tab's answer to the main screen's logo tap.
 */
public interface Callback {

    void onDone();
}
