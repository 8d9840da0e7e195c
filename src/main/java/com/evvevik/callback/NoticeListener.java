package com.evvevik.callback;

import com.evvevik.core.packet.response.NoticeMessage;

/**
 * <p>implement to receive notice message events </p>
 *
 */
public interface NoticeListener {
	/**
	 * trigger on notice message received
	 * @param noticeMessage
	 */
	public void onNotice(NoticeMessage noticeMessage);
}
