/*
 * Android Handler that reads a LoginReplyListener from index 0 of msg.obj's array and passes it
 * the ChannelEvent at index 1 through onLoginReply.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.LoginReplyListener;
import com.evvevik.core.packet.response.ChannelEvent;

public final class ChannelHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		
		Object[] data = (Object[]) msg.obj;
		
		LoginReplyListener listener = (LoginReplyListener) data[0];
		
		listener.onLoginReply((ChannelEvent) data[1]);
	}	
}
