/*
 * Background runnable that sends its code to the shared reload dispatcher, which queues it for the
 * handler.
 */
package com.evvevik.centaline.accountpage.task;

import com.evvevik.centaline.accountpage.dispatcher.MessageDispatcher;

public final class DispatchTask implements Runnable {
	
	private int code = -1;
	
	public DispatchTask(int code){
		this.code = code;
	}
	
	@Override
	public final void run(){		
		MessageDispatcher.getInstance().dispatch(code);
	}

}
