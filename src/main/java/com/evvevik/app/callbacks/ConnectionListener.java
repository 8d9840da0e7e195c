/*
 * Callback contract for the outcome of a data fetch; the byte constants tag which kind of result a
 * queued message carries.
 */
package com.evvevik.app.callbacks;

public interface ConnectionListener {

    public static final byte CALLBACK_FEEDBACK_FETCH_DATA = 0;
    public static final byte CALLBACK_FEEDBACK_LOGIN_RESULT = 1;
    public static final byte CALLBACK_FEEDBACK_HEARTBEAT_CODE = 2;

    public void onSuccess();

    public void onFailure();

}
