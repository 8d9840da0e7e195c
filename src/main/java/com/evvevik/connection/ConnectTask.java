package com.evvevik.connection;

import com.evvevik.core.handshake.message.HandshakeMessage;
import com.evvevik.core.handshake.router.MessageRouter;
import com.evvevik.core.io.InputReader;
import com.evvevik.error.ResultException;

import java.io.IOException;

/**
 * Opens the middleware socket and reads its first frame, the handshake, which MessageRouter
 * delivers (ServerConnection then starts the reader and sends the login). A failure to open,
 * or a first frame that is not a handshake, is broadcast as a disconnect.
 */
public final class ConnectTask implements Runnable {
	private final ServerConnection connection;

	ConnectTask(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			connection.openSocket();
			String[] fields = InputReader.readFields(connection.getInputStream());
			if ("HandshakeMessage".equals(fields[0])) {
				MessageRouter.getInstance().broadcastHandshake(new HandshakeMessage(fields[1]));
				return;
			}
		} catch (ResultException | IOException e) {
			// reported below as a disconnect
		}
		connection.broadcastDisconnect();
	}
}
