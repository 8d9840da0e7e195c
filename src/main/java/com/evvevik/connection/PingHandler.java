package com.evvevik.connection;

import android.os.Handler;
import android.os.Message;

import com.evvevik.core.config.ServerConfig;

/**
 * Sends a heartbeat every ServerConfig.heartbeatInterval seconds while the connection is
 * established; ServerConnection posts the first message when a login is accepted.
 */
public final class PingHandler extends Handler {
	private final ServerConnection connection;

	PingHandler(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void handleMessage(Message msg) {
		// One pending tick at a time, also after a quick relogin.
		removeMessages(0);
		if (connection.isEstablished()) {
			RequestSender.getInstance().sendHeartbeat();
			sendEmptyMessageDelayed(0, ServerConfig.heartbeatInterval * 1000L);
		}
	}
}
