package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.PageMessage;

/**
 * Page Listener interface that returns PageMessage data
 */
public interface PageListener {
	
	/**
	 * PageHandler invokes this for each message that names this listener.
	 */
	public void onPage(PageMessage pageMsg);

}
