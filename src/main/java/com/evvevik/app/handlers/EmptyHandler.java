/*
 * Handler that discards every message sent to it.
 */
package com.evvevik.app.handlers;

import android.os.Handler;
import android.os.Message;

public final class EmptyHandler extends Handler {

    @Override
    public final void handleMessage(Message message) {
    }
}
