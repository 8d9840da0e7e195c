/*
 * Callback pair invoked when a page opens or closes.
 */
package com.evvevik.centaline.accountpage.listener;

public interface PageListener {
	
	void onOpen();
	
	void onClose();

}
