/*
 * Android Handler that unpacks the messages MarketDataManager queues and calls the
 * ConnectionListener each one carries, turning a fetch result code into onSuccess or onFailure.
 */
package com.evvevik.app.handlers;

import android.os.Handler;
import android.os.Message;

import com.evvevik.app.callbacks.ConnectionListener;

public final class CallbackHandler extends Handler {

    @Override
    public final void handleMessage(Message message) {
        // message.obj must be an Object[] of {ConnectionListener, Integer code, Byte type}; any
        // other shape or boxed type throws ClassCastException here.
        Object[] params = (Object[]) message.obj;

        ConnectionListener listener = (ConnectionListener) params[0];

        byte type = (Byte) params[2];
        switch (type) {
            case ConnectionListener.CALLBACK_FEEDBACK_FETCH_DATA:
                int code = (Integer) params[1];
                // Only code 0 counts as success; any other value, such as -1 or 900401, goes to
                // onFailure.
                if (code == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
                break;

            case ConnectionListener.CALLBACK_FEEDBACK_LOGIN_RESULT:
            // Login and heartbeat messages are accepted but call no listener method.
            case ConnectionListener.CALLBACK_FEEDBACK_HEARTBEAT_CODE:
                break;
        }
    }
}
