/*
 * Android Handler that reads a ServiceListener from index 0 of msg.obj's array and picks a
 * callback from the runtime type of the element at index 1.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.ServiceListener;
import com.evvevik.core.packet.response.ConnectEvent;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.ReportUpdate;

public final class ReportUpdateHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		ServiceListener listener = (ServiceListener) data[0];
		
		// A ReportUpdate goes to onUserId and a HeartbeatMessage goes to onHeartbeat, both with
		// the payload. A ConnectEvent calls onServiceLost with no argument, and any other type is
		// ignored.
		if (data[1] instanceof ReportUpdate) {
			listener.onUserId((ReportUpdate) data[1]);
		} else if (data[1] instanceof HeartbeatMessage) {
			listener.onHeartbeat((HeartbeatMessage) data[1]);
		} else if (data[1] instanceof ConnectEvent) { 
			listener.onServiceLost();
		}		
	}
}
