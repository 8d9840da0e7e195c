package com.evvevik.callback;

import com.evvevik.core.packet.response.ResultEvent;

/**
 * <p>implement to receive relogin events</p>
 *
 */
public interface ReloginListener {
	/**
	 * trigger on relogin
	 * @param resultEvent
	 */
	public void onRelogin(ResultEvent resultEvent);
}
