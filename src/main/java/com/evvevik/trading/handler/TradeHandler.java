package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.TradeListener;
import com.evvevik.trading.message.inbound.TradeMessage;

/**
 * This class contains the logics for processing a TradeMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class TradeHandler extends Handler {
	
	private TradeListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {TradeListener, TradeMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (TradeListener) objects[0]; 
		if ( null != listener ) {
			listener.onTrade((TradeMessage) objects[1]);
		}
	}
}
