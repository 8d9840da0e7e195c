/*
 * Callback that receives the tag of the tab being switched to.
 */
package com.evvevik.centaline.accountpage.listener;

public interface TabChangeListener {
	
	void onTabChanged(String tabId);

}
