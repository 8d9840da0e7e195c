/*
 * Android Handler that takes a two-element array from msg.obj, with a TradeListener at index 0 and
 * an AccountEvent at index 1, and passes the event to onTrade on the handler's looper thread.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.TradeListener;
import com.evvevik.core.packet.response.AccountEvent;

public final class AccountResponseHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// A wrong element type or a shorter array throws at the cast or index step, before any
		// callback runs.
		Object[] data = (Object[]) msg.obj;
		
		TradeListener listener = (TradeListener) data[0];		
		AccountEvent accountEvent = (AccountEvent) data[1];
		
		listener.onTrade(accountEvent);
	}	
}
