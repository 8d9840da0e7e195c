/*
 * Single callback that MessageHandler invokes to ask for a reload.
 */
package com.evvevik.centaline.accountpage.listener;

public interface ReloadListener {
	
	void reload();

}
