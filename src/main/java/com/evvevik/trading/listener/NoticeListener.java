package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.NoticeMessage;

/**
 * Notice listener interface that returns NoticeMessage data
 */
public interface NoticeListener {

	/**
	 * NoticeHandler invokes this for the listener set through setListener.
	 */
	public void onNotice(NoticeMessage noticeMsg);

}
