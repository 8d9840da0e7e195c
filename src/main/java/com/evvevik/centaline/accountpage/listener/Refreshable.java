/*
 * Single callback used to ask a view to refresh itself.
 */
package com.evvevik.centaline.accountpage.listener;

public interface Refreshable {
	
	void refresh();

}
