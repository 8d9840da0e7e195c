package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.OrderListener;
import com.evvevik.trading.message.inbound.OrderMessage;

/**
 * This class contains the logics for processing a OrderMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class OrderHandler extends Handler {
	private OrderListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {OrderListener, OrderMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (OrderListener) objects[0]; 
		if ( null != listener ) {
			listener.onOrder((OrderMessage) objects[1]);
		}
	}

}
