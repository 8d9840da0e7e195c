package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.trading.message.inbound.NoticeMessage;

/**
 * This class contains the logics for processing a NoticeMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class NoticeHandler extends Handler{

	private NoticeListener listener = null;
	
	public void setListener(NoticeListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Unlike the other handlers, msg.obj is the NoticeMessage itself and the listener comes
		// from setListener. Without a listener, notices are dropped.
		if (listener != null)
			listener.onNotice((NoticeMessage) msg.obj);

	}
}
