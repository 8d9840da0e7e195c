package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.StatusListener;
import com.evvevik.trading.message.inbound.SummaryMessage;

/**
 * This class contains the logics for processing a SummaryMEssage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class StatusHandler extends Handler {
	
	private StatusListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		Object[] objects = (Object[]) msg.obj;
		
		// msg.obj must be {StatusListener, SummaryMessage}. With a null listener the summary is
		// dropped. The field keeps the last listener seen.
		listener = (StatusListener) objects[0]; 
		
		if ( listener != null ) {
			listener.onSummary((SummaryMessage) objects[1]);
		}
	}
}
