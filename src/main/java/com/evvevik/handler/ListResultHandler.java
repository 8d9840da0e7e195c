/*
 * Android Handler that reads a ReloginListener from index 0 of msg.obj's array and passes the
 * ResultEvent at index 1 to onRelogin.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.callback.ReloginListener;
import com.evvevik.core.packet.response.ResultEvent;

public final class ListResultHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		Object[] data = (Object[]) msg.obj;
		
		ReloginListener listener = (ReloginListener) data[0];
		
		listener.onRelogin((ResultEvent) data[1]);
	}	
}
