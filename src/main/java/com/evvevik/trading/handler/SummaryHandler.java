package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.SummaryListener;
import com.evvevik.trading.message.inbound.DetailMessage;

/**
 * This class contains the logics for processing a DetailMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class SummaryHandler extends Handler {
	
	private SummaryListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		Object[] objects = (Object[]) msg.obj;
		
		// msg.obj must be {SummaryListener, DetailMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		listener = (SummaryListener) objects[0]; 
		
		if ( listener != null ) {
			listener.onDetail((DetailMessage) objects[1]);
		}
	}

}
