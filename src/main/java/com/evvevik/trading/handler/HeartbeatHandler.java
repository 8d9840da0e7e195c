package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.HeartbeatListener;

/**
 * This class contains the logics for processing a HeartbeatMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class HeartbeatHandler extends Handler{
	
	private HeartbeatListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// Here msg.obj is the listener itself, not an array, because a heartbeat carries no
		// payload.
		listener = (HeartbeatListener) msg.obj;
		if ( listener != null ) {
			listener.onHeartbeat();
		}

	}
}
