package com.evvevik.trading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.trading.listener.PacketListener;
import com.evvevik.trading.message.inbound.SessionMessage;

/**
 * This class contains the logics for processing a SessionMessage and forward it to the corresponding listeners
 * so that the main UI thread can process the updates
 */
public final class PacketHandler extends Handler {
	
	private PacketListener listener = null;
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be {PacketListener, SessionMessage}. With a null listener the message is
		// dropped. The field keeps the last listener seen.
		Object[] objects = (Object[]) msg.obj;
		listener = (PacketListener) objects[0]; 
		if ( null != listener ) {
			listener.onPacket((SessionMessage) objects[1]);
		}
	}

}
