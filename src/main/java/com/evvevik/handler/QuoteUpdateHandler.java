/*
 * Android Handler that reads a StatusListener from index 0 of msg.obj's array and picks a callback
 * from the runtime type of the element at index 1.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.StatusListener;
import com.evvevik.core.packet.response.DisconnectEvent;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.packet.response.QuoteUpdate;

public final class QuoteUpdateHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		StatusListener listener = (StatusListener) data[0];
		
		// A QuoteUpdate calls onStop, a QuoteEvent is passed to onStatus, and a DisconnectEvent
		// calls onStart. Any other type is ignored.
		if (data[1] instanceof QuoteUpdate) {
			listener.onStop();
		} else if (data[1] instanceof QuoteEvent) { 
			listener.onStatus((QuoteEvent) data[1]);			
		} else if (data[1] instanceof DisconnectEvent) {
			listener.onStart();
		}		
	}
}
