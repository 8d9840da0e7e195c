package com.evvevik.callback;

import com.evvevik.core.packet.result.RequestResult;

/**
 *<p>implement to receive session end events</p>
 *
 */
public interface SessionEndListener {
	/**
	 * trigger when the session ends
	 * @param requestResult
	 */
	public void onSessionEnd(RequestResult requestResult);
}
