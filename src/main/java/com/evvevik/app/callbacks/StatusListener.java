/*
 * Callback that takes either a text message or an integer status code.
 */
package com.evvevik.app.callbacks;

public interface StatusListener {

    public void onMessage(String message);

    public void onCode(int code);
}
