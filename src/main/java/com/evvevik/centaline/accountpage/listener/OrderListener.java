/*
 * Callbacks for an order view: confirm a cancel for an event, reset, and show the modify or detail
 * view.
 */
package com.evvevik.centaline.accountpage.listener;

import com.evvevik.core.packet.response.QuoteEvent;

public interface OrderListener {
	
	void confirmCancel(QuoteEvent evt);
	
	void reset();
	
	void showModify();
	
	void showDetail();

}
