/*
 * Callback pair for start and stop events.
 */
package com.evvevik.centaline.accountpage.listener;

public interface LifecycleListener {
	
	void onStart();
	
	void onStop();

}
