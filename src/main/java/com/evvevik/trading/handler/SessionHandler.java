package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.SessionListener;

/**
 * This class retrieves the SessionListener of a message; no callback is invoked on it
 */
public final class SessionHandler extends Handler {

	private SessionListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an array whose first element is a SessionListener. Only that element is
		// read, and nothing is called on it.
		Object[] objects = (Object[]) msg.obj;
		// SessionListener declares no callback
		listener = (SessionListener) objects[0];
	}
}
