/*
 * Android Handler that reads a NoticeListener and a NoticeMessage from index 0 and index 1 of
 * msg.obj's array and calls onNotice with the message.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.NoticeListener;
import com.evvevik.core.packet.response.NoticeMessage;

public final class OrderResponseHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		NoticeListener listener = (NoticeListener) data[0];		
		NoticeMessage message = (NoticeMessage) data[1];
		
		listener.onNotice(message);
	}	
}
