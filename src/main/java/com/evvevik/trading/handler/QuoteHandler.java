package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.QuoteListener;
import com.evvevik.trading.message.inbound.QuoteMessage;

/**
 * This class contains the logics for processing a QuoteMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class QuoteHandler extends Handler {
	private QuoteListener listener = null;
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {QuoteListener, QuoteMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (QuoteListener) objects[0]; 
		if ( null != listener ) {
			listener.onQuote((QuoteMessage) objects[1]);
		}
	}
}
