/*
 * Declares the callback that receives each SessionMessage; ConnectionManager implements it.
 */
package com.evvevik.trading.listener;

import com.evvevik.trading.message.inbound.SessionMessage;

/**
 * Packet listener
 */
public interface PacketListener {
	public void onPacket(SessionMessage sessionMessage);

}
