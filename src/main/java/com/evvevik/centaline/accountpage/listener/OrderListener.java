package com.evvevik.centaline.accountpage.listener;

import com.evvevik.core.packet.response.QuoteEvent;

/**
 * The order arrives as a QuoteEvent; the other callbacks take no arguments.
 */
public interface OrderListener {
	
	void selectOrder(QuoteEvent evt);
	
	void reset();
	
	void hide();
	
	void show2();

}
