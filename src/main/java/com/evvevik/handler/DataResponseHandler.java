/*
 * Android Handler that reads a QuoteListener and a DataEvent from index 0 and index 1 of msg.obj's
 * array and calls onQuote with the event.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.QuoteListener;
import com.evvevik.core.packet.response.DataEvent;

public final class DataResponseHandler extends Handler {	
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		QuoteListener listener = (QuoteListener) data[0];		
		DataEvent event = (DataEvent) data[1];
		
		listener.onQuote(event);
	}	
}
