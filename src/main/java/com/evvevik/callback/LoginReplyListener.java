package com.evvevik.callback;

import com.evvevik.core.packet.response.ChannelEvent;

/**
 * <p>implement to receive login reply events</p>
 *
 */
public interface LoginReplyListener {
	/**
	 * trigger on login reply received
	 * @param channelEvent
	 */
	public void onLoginReply(ChannelEvent channelEvent);
}
