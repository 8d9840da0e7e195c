/*
 * Android Handler that reads a PushListener from index 0 of msg.obj's array and picks a callback
 * from the runtime type of the element at index 1.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.PushListener;
import com.evvevik.core.packet.response.AlertMessage;
import com.evvevik.core.packet.response.ErrorUpdate;
import com.evvevik.core.packet.response.LogoutEvent;
import com.evvevik.core.packet.response.PushMessage;

public final class ConnectionEventHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		PushListener listener = (PushListener) data[0];
		
		// An AlertMessage calls onPause, a PushMessage is passed to onPush, and a LogoutEvent
		// calls onResume. An ErrorUpdate or any other type makes no call at all.
		if (data[1] instanceof AlertMessage) {
			listener.onPause();
		} else if (data[1] instanceof ErrorUpdate) {
			// error updates trigger no callback
		} else if (data[1] instanceof PushMessage) { 
			listener.onPush((PushMessage) data[1]);	
		} else if (data[1] instanceof LogoutEvent) {
			listener.onResume();
		}		
	}
}
