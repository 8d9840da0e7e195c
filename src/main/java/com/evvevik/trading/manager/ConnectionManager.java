/*
 * Manages two TCP connections, standard and futures, each made of a socket, its streams, a
 * PacketReader on its own thread, and connection and login flags. Connecting first closes any
 * earlier connection of the same kind, then registers this object with PacketDispatcher under
 * session type 1 or 2. Incoming SessionMessage packets reach onPacket, which updates the login
 * flags and notifies every registered ConnectionListener. Callers write requests through
 * getStandardOutput or getFuturesOutput, which return null once a connection is closed.
 */
package com.evvevik.trading.manager;

import com.evvevik.core.session.LogManager;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.trading.listener.ConnectionListener;
import com.evvevik.trading.listener.PacketListener;
import com.evvevik.trading.message.inbound.SessionMessage;
import com.evvevik.trading.net.PacketReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection manager handling all socket level connections to the server and login status management
 */
public final class ConnectionManager implements PacketListener {

	/**
	 * Created on first getInstance call; the public constructor can still make separate instances.
	 */
	private static ConnectionManager instance = null;

	private Socket standardSocket = null;
	private InputStream standardInput = null;
	private OutputStream standardOutput = null;
	private PacketReader standardReader = null;
	private Thread standardThread = null;

	private Socket futuresSocket = null;
	private InputStream futuresInput = null;
	private OutputStream futuresOutput = null;
	private PacketReader futuresReader = null;
	private Thread futuresThread = null;

	private boolean standardKicked = false;
	private boolean standardLoginPending = false;
	private boolean standardLoggedIn = false;
	private boolean futuresLoggedIn = false;
	private boolean futuresLoginPending = false;

	private boolean standardConnected = false;
	private boolean futuresConnected = false;

	/**
	 * Keyed by a caller-chosen Byte, so adding a listener under a key already in use replaces the
	 * earlier listener.
	 */
	private ConcurrentHashMap<Byte, ConnectionListener> listeners = null;

	public ConnectionManager() {
		listeners = new ConcurrentHashMap<Byte, ConnectionListener>();
	}

	public static ConnectionManager getInstance() {
		if ( instance == null ) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * A listener already stored under any key is not added again.
	 */
	public void addListener(Byte name, ConnectionListener listener) {
		if(!this.listeners.containsValue(listener)) {
			this.listeners.put(name, listener);
		}
	}

	/**
	 * On a ConcurrentHashMap, contains tests values like containsValue, and remove(name, listener)
	 * only removes when that key maps to that exact listener.
	 */
	public void removeListener(Byte name, ConnectionListener listener) {
		if(this.listeners.contains(listener)) {
			this.listeners.remove(name, listener);
		}
	}

	/**
	 * Closes any previous standard connection, then opens the socket, streams, dispatcher
	 * registration and reader thread in that order; on failure, disconnectStandard closes what was
	 * opened and calls onStandardDisconnected on every listener.
	 */
	public void connectStandard() {
		try {
			closeStandardConnection();
			standardSocket = new Socket(ServerConfig.standardHost, ServerConfig.standardPort);
			// 60 * 60000 ms is 3,600,000 ms, one hour; a read blocked longer than that throws
			// SocketTimeoutException.
			standardSocket.setSoTimeout(60 * 60000);
			standardSocket.setKeepAlive(true);
			// setSoLinger takes seconds: close waits at most a minute for unsent data.
			standardSocket.setSoLinger(true, 60);
			standardInput = standardSocket.getInputStream();
			standardOutput = standardSocket.getOutputStream();

			// session type 1: standard
			PacketDispatcher.getInstance().addListener((byte) 1, this);

			// The reader gets the same session type, 1, that was used to register with the
			// dispatcher.
			standardReader = new PacketReader((byte) 1, standardInput);
			standardThread = new Thread(standardReader);
			standardThread.start();
			// Set only after the reader thread has started, so any exception in an earlier step
			// leaves it false.
			standardConnected = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			standardConnected = false;
			disconnectStandard();
		} catch (IOException e) {
			e.printStackTrace();
			standardConnected = false;
			disconnectStandard();
		}
	}

	/**
	 * Same steps as connectStandard, using the futures host and port and session type 2.
	 */
	public void connectFutures() {
		try {
			closeFuturesConnection();
			futuresSocket = new Socket(ServerConfig.futuresHost, ServerConfig.futuresPort);
			futuresSocket.setSoTimeout(60 * 60000);
			futuresSocket.setKeepAlive(true);
			futuresSocket.setSoLinger(true, 60);
			futuresInput = futuresSocket.getInputStream();
			futuresOutput = futuresSocket.getOutputStream();

			// session type 2: futures
			PacketDispatcher.getInstance().addListener((byte) 2, this);

			futuresReader = new PacketReader((byte) 2, futuresInput);
			futuresThread = new Thread(futuresReader);
			futuresThread.start();

			futuresConnected = true;
		} catch (UnknownHostException e) {
			// Unlike connectStandard, a failure here sends no disconnect callback; what was
			// already opened is closed.
			e.printStackTrace();
			futuresConnected = false;
			closeFuturesConnection();
		} catch (IOException e) {
			e.printStackTrace();
			futuresConnected = false;
			closeFuturesConnection();
		}
	}

	public boolean isStandardLoggedIn() {
		return standardLoggedIn;
	}

	public boolean isFuturesLoggedIn() {
		return futuresLoggedIn;
	}

	public boolean isStandardConnected() {
		return standardConnected;
	}

	public boolean isFuturesConnected() {
		return futuresConnected;
	}

	public OutputStream getStandardOutput() {
		return standardOutput;
	}

	public OutputStream getFuturesOutput() {
		return futuresOutput;
	}

	/**
	 * Iterating the keySet of a ConcurrentHashMap does not throw if listeners are added or removed
	 * during the callbacks.
	 */
	public void disconnectStandard() {
		closeStandardConnection();

		if (this.listeners.size() > 0) {
			for (Byte id : this.listeners.keySet()) {
				this.listeners.get(id).onStandardDisconnected();
			}
		}
	}

	public void disconnectFutures() {
		closeFuturesConnection();

		if (this.listeners.size() > 0) {
			for (Byte id : this.listeners.keySet()) {
				this.listeners.get(id).onFuturesDisconnected();
			}
		}
	}

	/**
	 * Stops the reader, interrupts its thread, then closes the streams and socket; close errors
	 * are ignored so every later step still runs, and fields are set to null so a second call does
	 * nothing. No listener is notified.
	 */
	public void closeStandardConnection() {
		if (standardReader != null) {
			standardReader.stop();
			standardReader = null;
		}
		if (standardThread != null) {
			standardThread.interrupt();
			standardThread = null;
		}
		if (standardInput != null) {
			try {
				standardInput.close();
			} catch (IOException e) {}
			standardInput = null;
		}
		if (standardOutput != null) {
			try {
				standardOutput.close();
			} catch (IOException e) {}
			standardOutput = null;
		}
		if (standardSocket != null) {
			try {
				standardSocket.close();
			} catch (IOException e) {}
			standardSocket = null;
		}
		// Resetting the flags here means a close, including the one at the start of
		// connectStandard, makes every status getter report false.
		standardKicked = false;
		standardLoggedIn = false;
		standardLoginPending = false;
		standardConnected = false;
	}

	public void closeFuturesConnection() {
		if (futuresReader != null) {
			futuresReader.stop();
			futuresReader = null;
		}
		if (futuresThread != null) {
			futuresThread.interrupt();
			futuresThread = null;
		}
		if (futuresInput != null) {
			try {
				futuresInput.close();
			} catch (IOException e) {}
			futuresInput = null;
		}
		if (futuresOutput != null) {
			try {
				futuresOutput.close();
			} catch (IOException e) {}
			futuresOutput = null;
		}
		if (futuresSocket != null) {
			try {
				futuresSocket.close();
			} catch (IOException e) {}
			futuresSocket = null;
		}
		// The futures session has no kicked flag to reset.
		futuresLoggedIn = false;
		futuresLoginPending = false;
		futuresConnected = false;
	}

	/**
	 * Routes on type, where 1 is standard and 2 is futures, and then on operation; other
	 * combinations are ignored. For example, type 2, operation 1, status 3 sets futuresLoggedIn
	 * and calls onFuturesLoggedIn on every listener.
	 */
	@Override
	public void onPacket(SessionMessage sessionMessage) {

		switch (sessionMessage.getType()) {
		case 1: // standard session
			switch (sessionMessage.getOperation()) {
			case 1: // login
				// Status 0 means pending; any other status counts as a successful login.
				if (sessionMessage.getStatus() == 0) { // login pending
					standardLoginPending = true;
					standardLoggedIn = false;
					if (this.listeners.size() > 0) {
						for (Byte id : this.listeners.keySet()) {
							this.listeners.get(id);
						}
					}
				} else { //login successful

					standardLoggedIn = true;
					standardLoginPending = false;
					// Text is logged only when it is non-null and not empty.
					if (sessionMessage.getText() != null && !"".equals(sessionMessage.getText())) {
						LogManager.getInstance().log(sessionMessage.getText());
					}

					if (this.listeners.size() > 0) {
						for (Byte id : this.listeners.keySet()) {
							this.listeners.get(id).onStandardLoggedIn();
						}
					}
				}
				break;
			case 4: // kick
				// A kick on the standard session clears the login state of both sessions but
				// leaves the sockets open and the connected flags unchanged.
				standardKicked = true;
				standardLoginPending = false;
				standardLoggedIn = false;
				futuresLoginPending = false;
				futuresLoggedIn = false;
				if (this.listeners.size() > 0) {
					for (Byte id : this.listeners.keySet()) {
						this.listeners.get(id).onKicked();
					}
				}
				break;
			default:
				break;
			}
			break;
		case 2: // futures session
			switch (sessionMessage.getOperation()) {
			case 1: // login
				if (sessionMessage.getStatus() == 0) { // login pending
					futuresLoginPending = true;
					futuresLoggedIn = false;
					if (this.listeners.size() > 0) {
						for (Byte id : this.listeners.keySet()) {
							this.listeners.get(id);
						}
					}
				} else { // login successful

					// Unlike a standard login, the session text is not logged here.
					futuresLoggedIn = true;
					futuresLoginPending = false;

					if (this.listeners.size() > 0) {
						for (Byte id : this.listeners.keySet()) {
							this.listeners.get(id).onFuturesLoggedIn();
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
