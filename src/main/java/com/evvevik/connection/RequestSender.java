package com.evvevik.connection;

import android.util.Log;

import com.evvevik.core.packet.Packet;
import com.evvevik.core.packet.request.AckRequest;
import com.evvevik.core.packet.request.BatchOrderRequest;
import com.evvevik.core.packet.request.CommandRequest;
import com.evvevik.core.packet.request.HeartbeatRequest;
import com.evvevik.core.packet.request.LoginRequest;
import com.evvevik.core.packet.request.LogoutRequest;
import com.evvevik.core.packet.request.OrderRequest;
import com.evvevik.core.packet.request.PasswordChangeRequest;
import com.evvevik.core.packet.request.QueryRequest;
import com.evvevik.core.packet.request.StatusRequest;
import com.evvevik.core.packet.request.StopOrderRequest;
import com.evvevik.core.packet.request.SubscribeRequest;
import com.evvevik.core.io.PacketSender;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.core.session.SessionStore;
import com.evvevik.util.crypto.cipher.AppInitializer;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Singleton for sending common requests to Server</p>
 * 
 *
 */
public final class RequestSender {
	/**
	 * Created on the first getInstance call. Every send goes through sendPacket.
	 */
	private static RequestSender instance = null;
	private static final ExecutorService sendQueue = Executors.newSingleThreadExecutor();

	/**
	 * 
	 * @return instance of RequestSender
	 */
	public static RequestSender getInstance() {
		if (instance==null) {
			instance = new RequestSender();
		}
		return instance;
	}	

	/**
	 * <p>sends login request to Middleware Server</p>
	 * @param user
	 * @param password
	 */
	public void sendLogin(String user, String password) {
		// Refresh first so that the id read on the next line belongs to this login attempt.
		SessionStore.getInstance().refreshLoginId();
		String loginId = SessionStore.getInstance().getLoginId();
		String loginType = "1";
		sendPacket(new LoginRequest(loginId, user, password, loginType));
	}

	/**
	 * <p>sends heartbeat request to Middleware Server</p>
	 */
	public void sendHeartbeat() {
		sendPacket(new HeartbeatRequest());
	}
		
	/**
	 * <p>sends ack request to Middleware Server</p>
	 */
	public void sendAck() {
		sendPacket(new AckRequest());
	}
	
	/**
	 * <p>sends status request to Middleware Server</p>
	 */
	public void sendStatusRequest() {
		sendPacket(new StatusRequest());
	}
	
	/**
	 * <p>sends password change request</p>
	 * @param oldPassword
	 * @param newPassword
	 */
	public void sendPasswordChange(String oldPassword, String newPassword) {
		sendPacket(new PasswordChangeRequest(oldPassword, newPassword));
	}
	
	/**
	 * <p>sends new order to Middleware Server</p>
	 * @param buy
	 * @param code
	 * @param qty
	 * @param price
	 * @param acctCode
	 */
	public void sendOrderNew(boolean buy, String code, int qty, String price, String acctCode) throws Exception {
		// New orders send a null order id, while Modify and Cancel pass a null code. A quantity of
		// 500 is sent as the string "500".
		OrderRequest order = new OrderRequest("New", null, String.valueOf(qty), buy, price, acctCode, code, false); 
		sendPacket(order);
	}
	
	/**
	 * <p>sends modify request to Middleware Server</p>
	 * @param orderId
	 * @param buy
	 * @param qty
	 * @param price
	 * @param acctCode
	 * @param board
	 */
	public void sendOrderModify(String orderId, boolean buy, int qty, String price, String acctCode, boolean board) throws Exception {
		// Only Modify passes board through. New and Cancel always send false.
		OrderRequest order = new OrderRequest("Modify", orderId, String.valueOf(qty), buy, price, acctCode, null, board); 
		sendPacket(order);
	}
	
	/**
	 * <p>sends cancel request to Middleware Server</p>
	 * @param orderId
	 * @param buy
	 * @param qty
	 * @param price
	 * @param acctCode
	 */
	public void sendOrderCancel(String orderId, boolean buy, int qty, String price, String acctCode) throws Exception {
		OrderRequest order = new OrderRequest("Cancel", orderId, String.valueOf(qty), buy, price, acctCode, null, false); 
		sendPacket(order);
	}

	/**
	 * <p>sends subscribe order request to Middleware Server</p>
	 * @param buy
	 * @param qty
	 * @param code
	 * @param price
	 * @param acctCode
	 */
	public void sendSubscribe(boolean buy, int qty, String code, String price, String acctCode) throws Exception {
		SubscribeRequest subscribe = new SubscribeRequest(String.valueOf(qty), buy, code, price, acctCode, "mobile"); 
		sendPacket(subscribe);
	}
	
	/**
	 * <p>sends batch order request to Middleware Server</p>
	 * @param code
	 * @param buy
	 * @param qty
	 * @param price
	 * @param acctCode
	 * @param board
	 */
	public void sendBatchOrder(String code, boolean buy, int qty, String price, String acctCode, boolean board) throws Exception {
		BatchOrderRequest order = new BatchOrderRequest(code, String.valueOf(qty), buy, price, acctCode, board, "mobile"); 
		sendPacket(order);
	}
	
	/**
	 * <p>sends stop order request to Middleware Server</p>
	 * @param code
	 * @param buy
	 * @param qty
	 * @param price
	 * @param acctCode
	 */
	public void sendStopOrder(String code, boolean buy, int qty, String price, String acctCode) throws Exception {
		StopOrderRequest order = new StopOrderRequest(code, String.valueOf(qty), buy, price, acctCode, "mobile"); 
		sendPacket(order);
	}
	
	/**
	 * <p>sends logout request to Middleware Server</p>
	 */
	public void sendLogout() {
		sendPacket(new LogoutRequest());
	}

	/**
	 * <p>send query command to Middleware Server for the selected user</p>
	 * @param type
	 */
	public void sendQuery(String type) throws Exception {
		QueryRequest query = new QueryRequest(type);
		sendPacket(query);
	}
	
	/**
	 * <p>send query command to Middleware Server for the selected user</p>
	 * @param type
	 * @param limit
	 */
	public void sendQueryWithLimit(String type, int limit) throws Exception {
		QueryRequest query = new QueryRequest(type, limit);
		sendPacket(query);
	}

	/**
	 * trigger sending of CommandRequest packet to Service
	 * @param commandId
	 * @param params
	 */
	public void sendCommand(int commandId, String params) {
		sendPacket(new CommandRequest(commandId, params));
	}

	private void sendPacket(Packet packet) {
		// When not connected, the packet is dropped with a log line and no exception reaches the
		// caller.
		if (ServerConnection.getInstance().isEstablished()) {
			String data = null;
			byte[] out;
			PacketSender job;
	
			try {
				// Every Java platform supports UTF-8, so the default-charset fallbacks here do not
				// run in practice.
				data = new String(packet.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				data = new String(packet.getBytes());
			}
			
			try {
				// Only the encrypted bytes are written, never the plain packet text.
				out = AppInitializer.encrypt(data.getBytes("UTF-8"), ServerConfig.cipherKey);
			} catch (UnsupportedEncodingException e) {
				out = AppInitializer.encrypt(data.getBytes(), ServerConfig.cipherKey);
				e.printStackTrace();
			}
	
			// The current output stream is captured now. If the socket is reopened before the
			// job runs, it still writes to the old stream.
			job = new PacketSender(ServerConnection.getInstance().getOutputStream(), out);
	
			// One sending thread keeps socket writes off the caller's thread and in call order.
			sendQueue.execute(job);
		} else {
			Log.e(this.getClass().getName(), "Connection to Middleware is not yet established.");
		}
	}
}
