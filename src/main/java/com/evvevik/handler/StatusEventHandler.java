/*
 * Android Handler that turns a connection-state byte into a callback on a ConnectionStateListener;
 * both come from msg.obj's two-element array.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.ConnectionStateListener;

public final class StatusEventHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		ConnectionStateListener connStateListener = (ConnectionStateListener) data[0];
		// Index 1 must hold a non-null Byte, because it is unboxed here before the listener is
		// checked.
		byte connectState = (Byte) data[1];
		
		if (connStateListener != null) {
			// State 2 calls onLoginAccepted, 3 calls onLoginRefused, 4 calls onSessionEnded and 5
			// calls onConnectionLost. Any other value makes no call.
			switch (connectState) {
				case 2 :
					connStateListener.onLoginAccepted();
					break;
				case 3 :
					connStateListener.onLoginRefused();
					break;
				case 4 :
					connStateListener.onSessionEnded();
					break;
				case 5 :
					connStateListener.onConnectionLost();
					break;
			}
		}		
	}	
}
