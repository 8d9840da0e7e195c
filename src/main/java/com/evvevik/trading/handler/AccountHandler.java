package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.AccountListener;
import com.evvevik.trading.message.inbound.AccountMessage;

/**
 * This class contains the logics for processing a AccountMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class AccountHandler extends Handler {

	private  AccountListener listener = null;

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {AccountListener, AccountMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (AccountListener) objects[0]; 
		if ( null != listener ) {
			listener.onAccount((AccountMessage) objects[1]);
		}

	}
}
