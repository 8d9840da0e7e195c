/*
 * Runs the ReloadListener carried in a message's obj on this handler's thread; the message's what
 * code is not read.
 */
package com.evvevik.centaline.accountpage.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.centaline.accountpage.listener.ReloadListener;

public final class MessageHandler extends Handler {

	@Override
	public final void handleMessage(Message msg){
		ReloadListener listener = (ReloadListener)msg.obj;
		if(listener != null){
			listener.reload();
		}
	}
}
