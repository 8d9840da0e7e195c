package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.message.inbound.PageMessage;

/**
 * This class contains the logics for processing a PageMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class PageHandler extends Handler {
	
	private PageListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {PageListener, PageMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (PageListener) objects[0]; 
		if ( null != listener ) {
			listener.onPage((PageMessage) objects[1]);
		}
	}
	
}
