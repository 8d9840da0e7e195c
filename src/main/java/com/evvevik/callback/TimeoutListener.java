package com.evvevik.callback;

/**
 * <p>implement to receive timeout events</p>
 *
 */
public interface TimeoutListener {
	/**
	 * trigger on timeout
	 */
	public void onTimeout();
}
