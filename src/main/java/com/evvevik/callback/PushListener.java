package com.evvevik.callback;

import com.evvevik.core.packet.response.PushMessage;

/**
 * <p>implement to receive push data events</p>
 *
 */
public interface PushListener {
	/**
	 * trigger on push data received
	 * @param pushMessage
	 */
	public void onPush(PushMessage pushMessage);
	/**
	 * trigger on pause
	 */
	public void onPause();
	/**
	 * trigger on resume
	 */
	public void onResume();
}
