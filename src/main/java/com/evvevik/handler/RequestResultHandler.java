/*
 * Android Handler that reads a SessionEndListener and a RequestResult from index 0 and index 1 of
 * msg.obj's array and calls onSessionEnd with the result.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.SessionEndListener;
import com.evvevik.core.packet.result.RequestResult;

public final class RequestResultHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		SessionEndListener session = (SessionEndListener) data[0];
		RequestResult result = (RequestResult) data[1];
		
		session.onSessionEnd(result);
	}
}
