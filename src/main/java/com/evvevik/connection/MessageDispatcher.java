/*
 * Fans incoming middleware messages out to registered listeners. Each category keeps a
 * ConcurrentHashMap from a byte key to one listener, plus a handler object. A broadcast method
 * walks its map and, for each listener, obtains a Message whose obj is the array {listener,
 * payload}, then passes it to that handler's sendMessage. Some broadcasts share one map and
 * handler, so a single handler can receive several payload types for the same listener. Every
 * public add, remove and broadcast method is synchronized on the instance, so registration and
 * broadcasting through these methods never interleave.
 */
package com.evvevik.connection;

import android.os.Message;

import com.evvevik.core.packet.result.RequestResult;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.core.packet.response.AlertMessage;
import com.evvevik.core.packet.response.ChannelEvent;
import com.evvevik.core.packet.response.ClientDataMessage;
import com.evvevik.core.packet.response.ConnectEvent;
import com.evvevik.core.packet.response.DataEvent;
import com.evvevik.core.packet.response.DisconnectEvent;
import com.evvevik.core.packet.response.ErrorUpdate;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.LogoutEvent;
import com.evvevik.core.packet.response.MarketStatusMessage;
import com.evvevik.core.packet.response.NoticeMessage;
import com.evvevik.core.packet.response.PushMessage;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.packet.response.QuotePriceMessage;
import com.evvevik.core.packet.response.QuoteUpdate;
import com.evvevik.core.packet.response.ReportUpdate;
import com.evvevik.core.packet.response.ResultEvent;
import com.evvevik.callback.LoginReplyListener;
import com.evvevik.callback.NoticeListener;
import com.evvevik.callback.PushListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.ReloginListener;
import com.evvevik.callback.ServiceListener;
import com.evvevik.callback.SessionEndListener;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.handler.AccountResponseHandler;
import com.evvevik.handler.ChannelHandler;
import com.evvevik.handler.ConnectionEventHandler;
import com.evvevik.handler.DataResponseHandler;
import com.evvevik.handler.EmptyMessageHandler;
import com.evvevik.handler.IdleMessageHandler;
import com.evvevik.handler.ListResultHandler;
import com.evvevik.handler.NullMessageHandler;
import com.evvevik.handler.OrderResponseHandler;
import com.evvevik.handler.QuoteUpdateHandler;
import com.evvevik.handler.ReportUpdateHandler;
import com.evvevik.handler.RequestResultHandler;
import com.evvevik.iasia.listener.ClientDataResListener;
import com.evvevik.iasia.listener.MarketStatusResListener;
import com.evvevik.iasia.listener.QuotePriceResListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Singleton that handles dispatching of different type of messages from middleware to</p>
 * <p>registered listeners</p>
 *
 */
public final class MessageDispatcher {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static MessageDispatcher instance = null;	
	/**
	 * Listener maps keyed by a caller-chosen byte. A key holds at most one listener per map, so
	 * reusing a key replaces the earlier listener. ConcurrentHashMap rejects null values, so
	 * registering a null listener throws NullPointerException.
	 */
	private ConcurrentHashMap<Byte, ClientDataResListener> clientDataListeners = null;
	private ConcurrentHashMap<Byte, ServiceListener> serviceListeners = null;
	private ConcurrentHashMap<Byte, StatusListener> statusListeners = null;
	private ConcurrentHashMap<Byte, LoginReplyListener> loginReplyListeners = null;
	private ConcurrentHashMap<Byte, MarketStatusResListener> marketStatusListeners = null;
	private ConcurrentHashMap<Byte, NoticeListener> noticeListeners = null;
	private ConcurrentHashMap<Byte, TradeListener> tradeListeners = null;
	private ConcurrentHashMap<Byte, QuoteListener> quoteListeners = null;
	private ConcurrentHashMap<Byte, QuotePriceResListener> quotePriceListeners = null;
	private ConcurrentHashMap<Byte, PushListener> pushListeners = null;
	private ConcurrentHashMap<Byte, ReloginListener> reloginListeners = null;
	private ConcurrentHashMap<Byte, SessionEndListener> disconnectListeners = null;
	/**
	 * One handler per category. Each receives the {listener, payload} messages built by the
	 * matching broadcast methods, and several handlers are shared between broadcasts, as noted on
	 * those methods.
	 */
	private NullMessageHandler clientDataHandler = null;	
	private ReportUpdateHandler serviceHandler = null;	
	private QuoteUpdateHandler statusHandler = null;	
	private ChannelHandler loginReplyHandler = null;	
	private EmptyMessageHandler marketStatusHandler = null;	
	private OrderResponseHandler noticeHandler = null;	
	private AccountResponseHandler tradeHandler = null;	
	private DataResponseHandler quoteHandler = null;	
	private IdleMessageHandler quotePriceHandler = null;	
	private ConnectionEventHandler pushHandler = null;	
	private ListResultHandler reloginHandler = null;	
	private RequestResultHandler sessionEndHandler = null;	
	
	/**
	 * Constructor that creates the listener maps and the handlers that deliver messages to them
	 */
	public MessageDispatcher() {
		// Every map and handler is built here and never reassigned in this class, so the null
		// checks in the broadcast methods always pass.
		clientDataListeners = new ConcurrentHashMap<Byte, ClientDataResListener>();
		serviceListeners = new ConcurrentHashMap<Byte, ServiceListener>();
		statusListeners = new ConcurrentHashMap<Byte, StatusListener>();
		loginReplyListeners = new ConcurrentHashMap<Byte, LoginReplyListener>();
		marketStatusListeners = new ConcurrentHashMap<Byte, MarketStatusResListener>();
		noticeListeners = new ConcurrentHashMap<Byte, NoticeListener>();
		tradeListeners = new ConcurrentHashMap<Byte, TradeListener>();
		quoteListeners = new ConcurrentHashMap<Byte, QuoteListener>();
		quotePriceListeners = new ConcurrentHashMap<Byte, QuotePriceResListener>();
		pushListeners = new ConcurrentHashMap<Byte, PushListener>();
		reloginListeners = new ConcurrentHashMap<Byte, ReloginListener>();
		disconnectListeners = new ConcurrentHashMap<Byte, SessionEndListener>();
		clientDataHandler = new NullMessageHandler();
		serviceHandler = new ReportUpdateHandler();
		statusHandler = new QuoteUpdateHandler();
		loginReplyHandler = new ChannelHandler();
		marketStatusHandler = new EmptyMessageHandler();
		noticeHandler = new OrderResponseHandler();
		tradeHandler = new AccountResponseHandler();
		quoteHandler = new DataResponseHandler();
		quotePriceHandler = new IdleMessageHandler();
		pushHandler = new ConnectionEventHandler();
		reloginHandler = new ListResultHandler();
		sessionEndHandler = new RequestResultHandler();
	}
	
	/**
	 * 
	 * @return instance of MessageDispatcher
	 */
	public static synchronized MessageDispatcher getInstance() {
		// Synchronized on the class, so two threads making the first call at the same time cannot
		// both see null and build two dispatchers.
		if (instance == null) {
			instance = new MessageDispatcher();
		}
		return instance;
	}

	/**
	 * <p>register service listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addServiceListener(byte listenerKey, ServiceListener listener) {
		// Byte.valueOf returns the cached Byte for every byte value, so equal keys always hit the
		// same entry. put replaces any listener already stored under that key: ServerConnection
		// registers under key 1, and a second add under 1 would displace it.
		serviceListeners.put(Byte.valueOf(listenerKey), listener);
	}
	
	/**
	 * <p>register status listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addStatusListener(byte listenerKey, StatusListener listener) {
		// Status listeners receive broadcastStatus, broadcastOrderListStart and
		// broadcastOrderListEnd messages, all sent through statusHandler.
		statusListeners.put(Byte.valueOf(listenerKey), listener);
	}
	
	/**
	 * <p>register login reply listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addLoginReplyListener(byte listenerKey, LoginReplyListener listener) {
		// ServerConnection adds itself here from its constructor. broadcastLoginReply sends
		// ChannelEvent payloads to every entry.
		loginReplyListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>register notice listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addNoticeListener(byte listenerKey, NoticeListener listener) {
		// Entries here are reached only by broadcastNotice, which uses noticeHandler.
		noticeListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>register trade listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addTradeListener(byte listenerKey, TradeListener listener) {
		// Entries here are reached only by broadcastTrade, which carries AccountEvent payloads.
		tradeListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>register quote listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addQuoteListener(byte listenerKey, QuoteListener listener) {
		// Entries here are reached by broadcastQuote, which carries DataEvent payloads, until
		// removeQuoteListener drops the key.
		quoteListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>register push listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addPushListener(byte listenerKey, PushListener listener) {
		// Push listeners receive four broadcasts, all via pushHandler: push, holdings start, error
		// update and holdings end.
		pushListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>register relogin listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addReloginListener(byte listenerKey, ReloginListener listener) {
		// ServerConnection adds itself here after an accepted login and removes itself again
		// inside onRelogin.
		reloginListeners.put(Byte.valueOf(listenerKey), listener);
	}
	
	/**
	 * <p>register disconnect listener to this dispatcher</p>
	 * @param listenerKey
	 * @param listener
	 */
	public synchronized void addDisconnectListener(byte listenerKey, SessionEndListener listener) {
		// Stored in disconnectListeners. broadcastRequestResult sends RequestResult payloads to
		// every entry.
		disconnectListeners.put(Byte.valueOf(listenerKey), listener);
	}

	/**
	 * <p>remove quote listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeQuoteListener(byte listenerKey) {
		// Removing a key that is not present does nothing. Messages already passed to quoteHandler
		// still hold a reference to the removed listener.
		quoteListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove trade listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeTradeListener(byte listenerKey) {
		// Affects only later broadcastTrade calls. Messages already handed to tradeHandler still
		// hold the removed listener.
		tradeListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove notice listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeNoticeListener(byte listenerKey) {
		// After this, broadcastNotice no longer builds messages for this key.
		noticeListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove status listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeStatusListener(byte listenerKey) {
		// Removing the status entry also stops order-list start and end messages for that key,
		// because they use the same map.
		statusListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove service listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeServiceListener(byte listenerKey) {
		// ServerConnection calls this from onServiceLost with its key 1.
		serviceListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove push listener</p>
	 * @param listenerKey
	 */
	public synchronized void removePushListener(byte listenerKey) {
		// Stops all four push-map broadcasts for this key at once.
		pushListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>remove relogin listener</p>
	 * @param listenerKey
	 */
	public synchronized void removeReloginListener(byte listenerKey) {
		// ServerConnection calls this from inside its own onRelogin.
		reloginListeners.remove(Byte.valueOf(listenerKey));
	}

	/**
	 * <p>trigger broadcast of request result to disconnect listeners</p>
	 * @param requestResult
	 */
	public synchronized void broadcastRequestResult(RequestResult requestResult) {
		// With no listeners registered the loop runs zero times and nothing is sent. Add and
		// remove lock the same instance, so the get after each key cannot miss an entry removed
		// through them mid-loop.
		if (disconnectListeners != null) {
			Byte listenerKey = null;
			SessionEndListener disconnectListener = null;
			for (Iterator<Byte> iterator = disconnectListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				disconnectListener = disconnectListeners.get(listenerKey);
				// Message.obtain takes a Message from Android's pool. A separate Message is built
				// per listener because a Message already sent cannot be sent again.
				Message message = Message.obtain();
				// Element 0 is the listener and element 1 the payload; every broadcast in this
				// class uses this layout.
				message.obj = new Object[] { disconnectListener, requestResult };
				// With three registered listeners, one call makes three sendMessage calls on
				// sessionEndHandler.
				sessionEndHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of relogin result</p>
	 * @param resultEvent
	 */
	public synchronized void broadcastRelogin(ResultEvent resultEvent) {
		// Between an accepted login and its onRelogin, ServerConnection is the entry under key 1
		// here.
		if (reloginListeners != null) {
			Byte listenerKey = null;
			ReloginListener reloginListener = null;
			for (Iterator<Byte> iterator = reloginListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				reloginListener = reloginListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { reloginListener, resultEvent };
				reloginHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of new push message has been received</p>
	 * @param pushMessage
	 */
	public synchronized void broadcastPush(PushMessage pushMessage) {
		// Push listeners share pushHandler with the holdings start, error-update and holdings end
		// broadcasts, so that handler sees four payload types for the same listener.
		if (pushListeners != null) {
			// Each push listener gets its own Message carrying the same PushMessage instance.
			Byte listenerKey = null;
			PushListener pushListener = null;
			for (Iterator<Byte> iterator = pushListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				pushListener = pushListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { pushListener, pushMessage };
				pushHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of new alert message has been received</p>
	 * @param alertMessage
	 */
	public synchronized void broadcastHoldingsStart(AlertMessage alertMessage) {
		// Same fan-out as broadcastPush, but the payload is an AlertMessage.
		if (pushListeners != null) {
			Byte listenerKey = null;
			PushListener pushListener = null;
			for (Iterator<Byte> iterator = pushListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				pushListener = pushListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { pushListener, alertMessage };
				pushHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of new push event has been received</p>
	 * @param errorUpdate
	 */
	public synchronized void broadcastErrorUpdate(ErrorUpdate errorUpdate) {
		// The payload is an ErrorUpdate, and receivers come from pushListeners, not from a map of
		// their own.
		if (pushListeners != null) {
			Byte listenerKey = null;
			PushListener pushListener = null;
			for (Iterator<Byte> iterator = pushListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				pushListener = pushListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { pushListener, errorUpdate };
				pushHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of new order event has been received</p>
	 * @param logoutEvent
	 */
	public synchronized void broadcastHoldingsEnd(LogoutEvent logoutEvent) {
		// Sends LogoutEvent payloads through pushHandler to the push listeners.
		if (pushListeners != null) {
			Byte listenerKey = null;
			PushListener pushListener = null;
			for (Iterator<Byte> iterator = pushListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				pushListener = pushListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { pushListener, logoutEvent };
				pushHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of quote price message</p>
	 * @param quotePriceMessage
	 */
	public synchronized void broadcastQuotePrice(QuotePriceMessage quotePriceMessage) {
		// Delivers each QuotePriceMessage through quotePriceHandler to the entries of
		// quotePriceListeners.
		if (quotePriceListeners != null) {
			Byte listenerKey = null;
			QuotePriceResListener quotePriceListener = null;
			for (Iterator<Byte> iterator = quotePriceListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				quotePriceListener = quotePriceListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { quotePriceListener, quotePriceMessage };
				quotePriceHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of new quote has been received</p>
	 * @param dataEvent
	 */
	public synchronized void broadcastQuote(DataEvent dataEvent) {
		// One message per quote listener, each pairing that listener with the shared DataEvent.
		if (quoteListeners != null) {
			Byte listenerKey = null;
			QuoteListener quoteListener = null;
			for (Iterator<Byte> iterator = quoteListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				quoteListener = quoteListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { quoteListener, dataEvent };
				quoteHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of trade event</p>
	 * @param accountEvent
	 */
	public synchronized void broadcastTrade(AccountEvent accountEvent) {
		// One message per trade listener, each pairing that listener with the same AccountEvent.
		if (tradeListeners != null) {
			Byte listenerKey = null;
			TradeListener tradeListener = null;
			for (Iterator<Byte> iterator = tradeListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				tradeListener = tradeListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { tradeListener, accountEvent };
				tradeHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of market result</p>
	 * @param marketStatusMessage
	 */
	public synchronized void broadcastMarketStatus(MarketStatusMessage marketStatusMessage) {
		if (marketStatusHandler != null) {
			Byte listenerKey = null;
			MarketStatusResListener marketStatusListener = null;
			// Iterates marketStatusListeners and sends each listener with the MarketStatusMessage
			// through marketStatusHandler.
			for (Iterator<Byte> iterator = marketStatusListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				marketStatusListener = marketStatusListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { marketStatusListener, marketStatusMessage };
				marketStatusHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of client data event</p>
	 * @param clientDataMessage
	 */
	public synchronized void broadcastClientData(ClientDataMessage clientDataMessage) {
		// Pairs every client data listener with the ClientDataMessage and hands the pair to
		// clientDataHandler.
		if (clientDataListeners != null) {
			Byte listenerKey = null;
			ClientDataResListener clientDataListener = null;
			for (Iterator<Byte> iterator = clientDataListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				clientDataListener = clientDataListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { clientDataListener, clientDataMessage };
				clientDataHandler.sendMessage(message);
			} 
		}
	}
	
	/**
	 * <p>trigger broadcast of heartbeat message</p>
	 * @param heartbeatMessage
	 */
	public synchronized void broadcastHeartbeat(HeartbeatMessage heartbeatMessage) {
		// serviceHandler receives three payload types for the same listeners: HeartbeatMessage
		// here, ReportUpdate from broadcastUserId and ConnectEvent from broadcastServiceLost.
		if (serviceListeners != null) {
			Byte listenerKey = null;
			ServiceListener serviceListener = null;
			for (Iterator<Byte> iterator = serviceListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				serviceListener = serviceListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { serviceListener, heartbeatMessage };
				serviceHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of user id update</p>
	 * @param reportUpdate
	 */
	public synchronized void broadcastUserId(ReportUpdate reportUpdate) {
		// ServerConnection is a service listener from its onRelogin until its onServiceLost, so
		// ReportUpdate payloads sent in that window include it.
		if (serviceListeners != null) {
			Byte listenerKey = null;
			ServiceListener serviceListener = null;
			for (Iterator<Byte> iterator = serviceListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				serviceListener = serviceListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { serviceListener, reportUpdate };
				serviceHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of market update</p>
	 * @param connectEvent
	 */
	public synchronized void broadcastServiceLost(ConnectEvent connectEvent) {
		// The ConnectEvent travels in the message even though ServiceListener.onServiceLost takes
		// no argument.
		if (serviceListeners != null) {
			Byte listenerKey = null;
			ServiceListener serviceListener = null;
			for (Iterator<Byte> iterator = serviceListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				serviceListener = serviceListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { serviceListener, connectEvent };
				serviceHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of status message</p>
	 * @param quoteEvent
	 */
	public synchronized void broadcastStatus(QuoteEvent quoteEvent) {
		// statusHandler is shared by three broadcasts: QuoteEvent here, QuoteUpdate from
		// broadcastOrderListStart and DisconnectEvent from broadcastOrderListEnd.
		if (statusListeners != null) {
			Byte listenerKey = null;
			StatusListener statusListener = null;
			for (Iterator<Byte> iterator = statusListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				statusListener = statusListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { statusListener, quoteEvent };
				statusHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of status message list</p>
	 * @param quoteUpdate
	 */
	public synchronized void broadcastOrderListStart(QuoteUpdate quoteUpdate) {
		// The payload is a QuoteUpdate; it goes to the same status listeners and handler as
		// broadcastStatus.
		if (statusListeners != null) {
			Byte listenerKey = null;
			StatusListener statusListener = null;
			for (Iterator<Byte> iterator = statusListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				statusListener = statusListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { statusListener, quoteUpdate };
				statusHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of status detail per status</p>
	 * @param disconnectEvent
	 */
	public synchronized void broadcastOrderListEnd(DisconnectEvent disconnectEvent) {
		// The payload is a DisconnectEvent, sent to the status listeners through statusHandler.
		if (statusListeners != null) {
			Byte listenerKey = null;
			StatusListener statusListener = null;
			for (Iterator<Byte> iterator = statusListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				statusListener = statusListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { statusListener, disconnectEvent };
				statusHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of login reply message</p>
	 * @param channelEvent
	 */
	public synchronized void broadcastLoginReply(ChannelEvent channelEvent) {
		// ServerConnection, registered under key 1 from its constructor, is among the receivers
		// here.
		if (loginReplyListeners != null) {
			Byte listenerKey = null;
			LoginReplyListener loginReplyListener = null;
			for (Iterator<Byte> iterator = loginReplyListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				loginReplyListener = loginReplyListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { loginReplyListener, channelEvent };
				loginReplyHandler.sendMessage(message);
			} 
		}
	}

	/**
	 * <p>trigger broadcast of notice message</p>
	 * @param noticeMessage
	 */
	public synchronized void broadcastNotice(NoticeMessage noticeMessage) {
		// One message per notice listener, sent through noticeHandler with the same NoticeMessage.
		if (noticeListeners != null) {
			Byte listenerKey = null;
			NoticeListener noticeListener = null;
			for (Iterator<Byte> iterator = noticeListeners.keySet().iterator(); iterator.hasNext();) {
				listenerKey = iterator.next();
				noticeListener = noticeListeners.get(listenerKey);
				Message message = Message.obtain();
				message.obj = new Object[] { noticeListener, noticeMessage };
				noticeHandler.sendMessage(message);
			} 
		}
	}

}
