package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.ErrorListener;
import com.evvevik.trading.listener.GenericListener;
import com.evvevik.trading.listener.LoginListener;
import com.evvevik.trading.listener.RejectListener;
import com.evvevik.trading.listener.ReplyListener;
import com.evvevik.trading.message.inbound.ReplyMessage;

/**
 * This class contains the logics for processing a ReplyMEssage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class ReplyHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a two-element array holding the listener first and the ReplyMessage
		// second.
		Object[] objects = (Object[]) msg.obj;
		
		//retrieve the listener
		Object listener = objects[0]; 

		// The reply code picks which listener interface is cast to. The listener must implement
		// the interface matching the code, or the cast throws ClassCastException. Other codes
		// reach only a GenericListener and are otherwise dropped.
		if ( listener != null ) {
			
			//check ReplyMessage code to see which listeners it should be delivered to
			if (((ReplyMessage) objects[1]).getCode() == 400000) 		((ReplyListener) listener).onReply((ReplyMessage) objects[1]);
			else if (((ReplyMessage) objects[1]).getCode() == 400200) 	((LoginListener) listener).onLogin((ReplyMessage) objects[1]);
			else if (((ReplyMessage) objects[1]).getCode() == 400002) 	((RejectListener) listener).onRejected((ReplyMessage) objects[1]);
			else if (((ReplyMessage) objects[1]).getCode() == 400001) 	((ErrorListener) listener).onError((ReplyMessage) objects[1]);
			else if (listener instanceof GenericListener) ((GenericListener) listener).onGeneric((ReplyMessage) objects[1]);
		}
	}
}
