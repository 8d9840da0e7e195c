/*
 * Passes a direction code to the current reload listener through an Android Handler, either
 * directly or from a new background thread via DispatchTask, so that reload runs on the handler's
 * thread.
 */
package com.evvevik.centaline.accountpage.dispatcher;

import android.os.Message;

import com.evvevik.centaline.accountpage.handler.MessageHandler;
import com.evvevik.centaline.accountpage.listener.ReloadListener;
import com.evvevik.centaline.accountpage.task.DispatchTask;

public final class MessageDispatcher {
	
	private static MessageDispatcher instance = null;
	private ReloadListener listener = null;
	private MessageHandler handler = null;
	
	/**
	 * Creates the shared instance on first use; that first call needs a thread with a Looper,
	 * because the constructor builds a Handler bound to the calling thread.
	 */
	public static MessageDispatcher getInstance(){
		if(instance == null){
			instance = new MessageDispatcher();
		}
		return instance;
	}
	
	public MessageDispatcher(){
		handler = new MessageHandler();
	}
	
	public final void setListener(ReloadListener listener){
		this.listener = listener;
	}
	
	public final void clearListener(){
		this.listener = null;
	}
	
	public static void dispatchInBackground(int direction){
		new Thread(new DispatchTask(direction)).start();
	}
	
	/**
	 * The listener is packed into the message when it is sent, so clearing it afterwards does not
	 * stop a message already queued; with no listener, nothing is sent.
	 */
	public final synchronized void dispatch(int direction){
		if(listener != null){
			Message msg = Message.obtain(handler, direction, this.listener);
			handler.sendMessage(msg);
		}
	}
}
