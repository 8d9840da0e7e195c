/*
 * Owns the single socket link to the middleware and drives login over it. connect stores the
 * credentials and runs connectTask on a new thread. openSocket replaces any old streams and sets
 * connected, which isEstablished reports. When MessageRouter reports the handshake, onHandshake
 * starts an InputReader thread and sends the login. onLoginReply stores the result and, on
 * success, registers for relogin, schedules pingHandler and notifies state listeners. State
 * changes reach ConnectionStateListener entries as Messages to eventHandler holding the listener
 * and a byte code: 2 accepted, 3 refused, 4 session ended, 5 disconnect.
 */
package com.evvevik.connection;

import android.os.Handler;
import android.os.Message;

import com.evvevik.core.handshake.listener.HandshakeListener;
import com.evvevik.core.handshake.router.MessageRouter;
import com.evvevik.core.handshake.message.HandshakeMessage;
import com.evvevik.core.packet.result.RequestResult;
import com.evvevik.core.packet.response.ChannelEvent;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.ReportUpdate;
import com.evvevik.core.packet.response.ResultEvent;
import com.evvevik.core.io.InputReader;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.core.session.SessionStore;
import com.evvevik.cache.ExceptionCache;
import com.evvevik.callback.ConnectionStateListener;
import com.evvevik.callback.LoginReplyListener;
import com.evvevik.callback.ReloginListener;
import com.evvevik.callback.ServiceListener;
import com.evvevik.callback.SessionEndListener;
import com.evvevik.error.ResultException;
import com.evvevik.handler.StatusEventHandler;
import com.evvevik.util.crypto.cipher.AppInitializer;
import com.evvevik.util.network.AppContextHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements five callback interfaces so it can register itself, always under listenerKey, with
 * MessageRouter and MessageDispatcher.
 */
public final class ServerConnection implements 
	SessionEndListener, ServiceListener, LoginReplyListener, ReloginListener, HandshakeListener {

	private static ServerConnection instance = null;	
	private ConcurrentHashMap<Byte, ConnectionStateListener> stateListeners = null;
	/**
	 * Every registration this object makes uses key 1. Another object registered under 1 in the
	 * same map would replace it.
	 */
	private byte listenerKey = 1;	
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private Socket socket = null;
	private InputReader inputReader = null;
	private Thread readerThread = null;
	/**
	 * ready is cleared by openSocket and clearReady, and set by broadcastSessionEnded.
	 */
	private boolean ready = false;
	private boolean loggedIn = false;
	/**
	 * connected becomes true after a successful openSocket. broadcastDisconnect, onSessionEnd or a
	 * failed openSocket set it false. isConnected and isEstablished both return it.
	 */
	private boolean connected = false;
	/**
	 * Package-visible handler, first used in onLoginReply with a delay of heartbeatInterval
	 * seconds.
	 */
	Handler pingHandler = null;
	private Runnable connectTask = null;
	private Handler stateHandler = null;
	private StatusEventHandler eventHandler = null;
	/**
	 * Credentials are held from connect until onHandshake puts them into the login request, then
	 * replaced by empty strings.
	 */
	private String pendingUser = null;
	private String pendingPassword = null;
	
	public static ServerConnection getInstance() {
		if (instance == null) {
			instance = new ServerConnection();
		}
		return instance;
	}	
	
	/**
	 * Registration with MessageRouter for the handshake and with MessageDispatcher for login
	 * replies and session end happens here. So getInstance must run before those messages arrive
	 * for them to reach this object. stateHandler is handed to AppContextHolder. Relogin and
	 * service registrations are added later in the login sequence.
	 */
	private ServerConnection() {
		stateListeners = new ConcurrentHashMap<Byte, ConnectionStateListener>();
		eventHandler = new StatusEventHandler();
		stateHandler = new ConnectionStateHandler(this); 
		pingHandler = new PingHandler(this);
		connectTask = new ConnectTask(this);
		AppInitializer.initialize();
		AppContextHolder.getInstance().setHandler(stateHandler);
		MessageRouter.getInstance().addHandshakeListener(Byte.valueOf(listenerKey), this);
		MessageDispatcher.getInstance().addLoginReplyListener(listenerKey, this);
		MessageDispatcher.getInstance().addDisconnectListener(listenerKey, this);
	}
	
	/**
	 * Reusing a key replaces the earlier listener; a null listener makes ConcurrentHashMap throw.
	 */
	public final void addStateListener(byte key, ConnectionStateListener listener) {
		stateListeners.put(Byte.valueOf(key), listener);
	}	
	
	public final void removeStateListener(byte key) {
		stateListeners.remove(Byte.valueOf(key));
	}
	
	/**
	 * Each call starts a new thread for connectTask. Until a handshake arrives, the credentials
	 * wait in pendingUser and pendingPassword, and a second call overwrites them.
	 */
	public final void connect(String user, String password) {
		pendingUser = user;
		SessionStore.getInstance().setLoginName(user);
		pendingPassword = password;
		new Thread(connectTask).start();
	}

	/**
	 * First stops the previous reader and closes the old streams via closeSocket. On any
	 * exception, connected becomes false and the default ResultException from ExceptionCache is
	 * thrown instead.
	 */
	public final void openSocket() throws ResultException {		
		ready = false;

		closeSocket();

		try {
			socket = new Socket(ServerConfig.host, ServerConfig.port); 
			// A read that waits idleTimeout seconds ends the reader: the link has timed out.
			socket.setSoTimeout(ServerConfig.idleTimeout * 1000);
			// Both streams use a 10960-byte buffer. The reader thread is started later, in
			// onHandshake, not here.
			inputStream = new BufferedInputStream(socket.getInputStream(), 10960);
			outputStream = new BufferedOutputStream(socket.getOutputStream(), 10960);			
			// connected is set only after both streams exist, so a sender that checks
			// isEstablished finds getOutputStream non-null.
			connected = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();	
			connected = false;
			throw ExceptionCache.getInstance().getDefaultError();
		} catch (IOException e) {
			connected = false;
			e.printStackTrace();
			throw ExceptionCache.getInstance().getDefaultError();
		} catch (Exception e) {
			connected = false;
			e.printStackTrace();
			throw ExceptionCache.getInstance().getDefaultError();
		}
	}
	
	/**
	 * Stops the reader, interrupts its thread, then closes both streams and sets them to null.
	 * IOExceptions from close are ignored.
	 */
	private void closeSocket() {
		if (inputReader != null) {
			inputReader.stop();
			inputReader = null;
		}
		if (readerThread != null) {
			readerThread.interrupt();
			readerThread = null;
		}

		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (IOException e) {}
			inputStream = null;
		}
		if (this.outputStream != null) {
			try
			{
				this.outputStream.close();
			} catch (IOException e) {}
			outputStream = null;
		}
	}

	/**
	 * Closes the streams without sending any state message, unlike broadcastDisconnect.
	 */
	public final void disconnect() {
		closeSocket();
	}
	
	/**
	 * Called from ConnectionStateHandler when the network is down or has changed. Flags are
	 * cleared before the code 5 messages go out and the streams are closed after, so
	 * isEstablished() is already false when they are sent.
	 */
	public final synchronized void broadcastDisconnect() {
		connected = false;
		loggedIn = false;
	    for (Iterator<Byte> iterator = stateListeners.keySet().iterator(); iterator.hasNext();) {
			Byte listenerKey = iterator.next();
			ConnectionStateListener stateListener = stateListeners.get(listenerKey);
			Message message = Message.obtain();
			message.obj = new Object[] {stateListener, Byte.valueOf((byte) 5)};
			eventHandler.sendMessage(message);
		}
		closeSocket();
	}
		
	/**
	 * The accepted message carries a third element, null, while the other state broadcasts send
	 * two.
	 */
	private synchronized void broadcastLoginAccepted() {
	    for (Iterator<Byte> iterator = stateListeners.keySet().iterator(); iterator.hasNext();) {
			Byte listenerKey = iterator.next();
			ConnectionStateListener stateListener = stateListeners.get(listenerKey);
			Message message = Message.obtain();
			message.obj = new Object[] {stateListener, Byte.valueOf((byte) 2), null};
			eventHandler.sendMessage(message);
		}
	}

	private synchronized void broadcastLoginRefused() {
		for (Iterator<Byte> iterator = stateListeners.keySet().iterator(); iterator.hasNext();) {
			Byte listenerKey = iterator.next();
			ConnectionStateListener stateListener = stateListeners.get(listenerKey);
			Message message = Message.obtain();
			message.obj = new Object[] {stateListener, Byte.valueOf((byte) 3)};
			eventHandler.sendMessage(message);
		}
	}

	/**
	 * Sets ready before queuing the code 4 messages.
	 */
	private synchronized void broadcastSessionEnded() {
		ready = true;
	    for (Iterator<Byte> iterator = stateListeners.keySet().iterator(); iterator.hasNext();) {
			Byte listenerKey = iterator.next();
			ConnectionStateListener stateListener = stateListeners.get(listenerKey);
			Message message = Message.obtain();
			message.obj = new Object[] {stateListener, Byte.valueOf((byte) 4)};
			eventHandler.sendMessage(message);
		}
	}

	public final InputStream getInputStream() {
		return inputStream;
	}
	
	/**
	 * Returns null after closeSocket until the next successful openSocket.
	 */
	public final OutputStream getOutputStream() {
		return outputStream;
	}
	
	public final void clearReady() {
		ready = false;
	}

	public final boolean isConnected() {
		return connected;
	}

	/**
	 * <p>Returns true if connected to server</p>
	 * @return
	 */
	public final boolean isEstablished() {
		return connected;
	}

	/**
	 * Flags are cleared for every RequestResult, but listeners are told only when its session id
	 * equals the stored one. With stored id abc, a result for abc broadcasts and one for xyz does
	 * not.
	 */
	@Override
	public final void onSessionEnd(RequestResult requestResult) {
		loggedIn = false;
		connected = false;
		if (requestResult.getSessionId().equals(SessionStore.getInstance().getSessionId())) {
			broadcastSessionEnded();
		}		
	}

	/**
	 * Status and session token are stored first. A status of 1 or Y leads to storing the client
	 * and account ids and the steps that follow; any other status is a refusal.
	 */
	@Override
	public final void onLoginReply(ChannelEvent channelEvent) {
		SessionStore.getInstance().setLogonStatus(channelEvent.getStatus());
		SessionStore.getInstance().setSessionId(channelEvent.getSessionToken());
		// Only status "1" or "Y" counts as success. Any other value, including null, is broadcast
		// as a refusal. Status and token are stored before this check in both cases.
		if (!"1".equals(channelEvent.getStatus()) && !"Y".equals(channelEvent.getStatus())) {			
			loggedIn = false;
			broadcastLoginRefused();
		} else {			
			SessionStore.getInstance().setClientId(channelEvent.getClientId());
			SessionStore.getInstance().setAccountId(channelEvent.getAccountId());
			loggedIn = true;
			// From here this object receives relogin results; onRelogin removes it again.
			MessageDispatcher.getInstance().addReloginListener(listenerKey, this);
			RequestSender.getInstance().sendLogout();
			// The 1000L factor turns seconds into a long millisecond delay, so an interval of 30
			// gives 30000 ms.
			pingHandler.sendEmptyMessageDelayed(0, ServerConfig.heartbeatInterval * 1000L);
			broadcastLoginAccepted();
		}		
	}

	/**
	 * Stores the handshake key and starts the reader thread before sendLogin, so a reader is
	 * already on the input stream when the login reply comes. The credentials are blanked only
	 * after the login request has been built from them.
	 */
	@Override
	public final void onHandshake(HandshakeMessage message) {
		SessionStore.getInstance().setHandshakeKey(message.getKey());

		inputReader = new InputReader(this.inputStream);
		readerThread = new Thread(inputReader);
		readerThread.start();

		RequestSender.getInstance().sendLogin(pendingUser, pendingPassword);
		pendingUser = "";
		pendingPassword = "";
	}

	/**
	 * Swaps the relogin registration for a service registration. It then records
	 * resultEvent.getType() as the trading date and sends a query of that type. Any exception from
	 * sendQuery is swallowed.
	 */
	@Override
	public final void onRelogin(ResultEvent resultEvent) {
		MessageDispatcher.getInstance().removeReloginListener(listenerKey);
		MessageDispatcher.getInstance().addServiceListener(listenerKey, this);
		SessionStore.getInstance().setTradingDate(resultEvent.getType());
		try {
			RequestSender.getInstance().sendQuery(resultEvent.getType());
		} catch (Exception e) {
		}
	}

	@Override
	public final void onHeartbeat(HeartbeatMessage heartbeatMessage) {		

	}

	/**
	 * A negative id such as -1 leaves the stored user id unchanged; 0 and above are stored as a
	 * long.
	 */
	@Override
	public final void onUserId(ReportUpdate reportUpdate) {
		if (reportUpdate.getUserId() >= 0) {
			SessionStore.getInstance().setUserId((long) reportUpdate.getUserId());
		}
	}

	/**
	 * Drops the service registration, so later heartbeats and user-id updates are not delivered
	 * here until onRelogin adds it again.
	 */
	@Override
	public final void onServiceLost() {
		MessageDispatcher.getInstance().removeServiceListener(listenerKey);
		
	}
}
