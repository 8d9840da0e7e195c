package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.DetailListener;
import com.evvevik.trading.message.inbound.RejectMessage;

/**
 * This class contains the logics for processing a RejectMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */

public final class DetailHandler extends Handler {
	
	private DetailListener listener = null;
	@Override
	public void handleMessage(Message msg) {
		Object[] objects = (Object[]) msg.obj;
		
		// msg.obj must be {DetailListener, RejectMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		listener = (DetailListener) objects[0]; 
		
		if ( listener != null ) {
			listener.onReject((RejectMessage) objects[1]);
		}
	}
}
