package com.evvevik.trading.manager;

import android.os.Handler;

import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.quote.listener.SummaryListener;
import com.evvevik.quote.manager.ContractManager;
import com.evvevik.stream.manager.IndexListManager;
import com.evvevik.stream.model.IndexItem;
import com.evvevik.quote.model.FuturesContract;
import com.evvevik.trading.handler.HeartbeatHandler;
import com.evvevik.trading.handler.NoticeHandler;
import com.evvevik.trading.handler.PacketHandler;
import com.evvevik.trading.handler.PageHandler;
import com.evvevik.trading.handler.QuoteHandler;
import com.evvevik.trading.handler.ReplyHandler;
import com.evvevik.trading.handler.StatusHandler;
import com.evvevik.trading.handler.TradeHandler;
import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.trading.listener.PacketListener;
import com.evvevik.trading.message.inbound.NoticeMessage;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.QuoteMessage;
import com.evvevik.trading.message.inbound.ReplyMessage;
import com.evvevik.trading.message.inbound.SessionMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.trading.message.inbound.TradeMessage;
import com.evvevik.trading.net.PacketReader;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes the messages read from the streamer sockets to their listeners through the
 * trading.handler Handlers, so the listeners run on the thread that created this dispatcher.
 * StreamerInitializer creates it on the main thread.
 */
public final class PacketDispatcher {

	private static PacketDispatcher instance = null;

	/**
	 * Keyed by session type (1 standard, 2 futures).
	 */
	private ConcurrentHashMap<Byte, PacketListener> packetListeners = null;
	private PacketHandler packetHandler = null;
	private PageHandler pageHandler = null;
	private StatusHandler statusHandler = null;
	private TradeHandler tradeHandler = null;
	private HeartbeatHandler heartbeatHandler = null;
	private QuoteHandler quoteHandler = null;
	private NoticeHandler noticeHandler = null;
	private ReplyHandler replyHandler = null;

	public PacketDispatcher() {
		packetListeners = new ConcurrentHashMap<Byte, PacketListener>();
		packetHandler = new PacketHandler();
		pageHandler = new PageHandler();
		statusHandler = new StatusHandler();
		tradeHandler = new TradeHandler();
		heartbeatHandler = new HeartbeatHandler();
		quoteHandler = new QuoteHandler();
		noticeHandler = new NoticeHandler();
		replyHandler = new ReplyHandler();
	}

	public static synchronized PacketDispatcher getInstance() {
		if (instance == null) {
			instance = new PacketDispatcher();
		}
		return instance;
	}

	public void addListener(byte sessionType, PacketListener listener) {
		packetListeners.put(Byte.valueOf(sessionType), listener);
	}

	/**
	 * Called on the reader thread of the session the message was read from.
	 */
	public void dispatch(byte sessionType, Object message) {
		if (message instanceof SessionMessage) {
			post(packetHandler, packetListeners.get(Byte.valueOf(sessionType)), message);
		}
	}

	/**
	 * A quote message, to the listener QuoteDispatcher holds under the key it was subscribed
	 * with. Called on the reader thread.
	 */
	public void dispatch(byte sessionType, byte key, Object message) {
		QuoteDispatcher listeners = QuoteDispatcher.getInstance();
		if (message instanceof PageMessage) {
			post(pageHandler, listeners.getPageListener(key), message);
		} else if (message instanceof SummaryMessage) {
			post(statusHandler, listeners.getStatusListener(key), message);
		} else if (message instanceof TradeMessage) {
			post(tradeHandler, listeners.getTradeListener(key), message);
		} else if (message instanceof QuoteMessage) {
			post(quoteHandler, listeners.getQuoteListener(key), message);
		} else if (message instanceof ReplyMessage) {
			post(replyHandler, listeners.getGenericListener(key), message);
		} else if (message instanceof NoticeMessage) {
			// NoticeHandler holds one listener, so it is set and used in one step on its thread.
			final NoticeListener listener = listeners.getNoticeListener(key);
			final NoticeMessage notice = (NoticeMessage) message;
			noticeHandler.post(new Runnable() {
				@Override
				public void run() {
					noticeHandler.setListener(listener);
					noticeHandler.handleMessage(noticeHandler.obtainMessage(0, notice));
				}
			});
		}
	}

	/**
	 * A streamer heartbeat, to every connection listener of the session.
	 */
	public void dispatchHeartbeat(byte sessionType) {
		for (SummaryListener listener : QuoteDispatcher.getInstance().getConnectionListeners(sessionType)) {
			heartbeatHandler.obtainMessage(0, listener).sendToTarget();
		}
	}

	/**
	 * The streamer's contract list, handed to ContractManager on the main thread.
	 */
	public void dispatchContracts(final ArrayList<FuturesContract> contracts) {
		packetHandler.post(new Runnable() {
			@Override
			public void run() {
				ContractManager.getInstance().setContracts(contracts);
			}
		});
	}

	/**
	 * The streamer's index list, handed to IndexListManager.
	 */
	public void dispatchIndices(ArrayList<IndexItem> indices) {
		IndexListManager.getInstance().setIndices(indices);
	}

	/**
	 * A session dropped without being closed by the app. The disconnect is reported after the
	 * messages read before it, unless the app has closed that session in the meantime.
	 */
	public void connectionLost(final PacketReader reader, final byte sessionType) {
		packetHandler.post(new Runnable() {
			@Override
			public void run() {
				if (reader.isStopped()) {
					return;
				}
				if (sessionType == 1) {
					ConnectionManager.getInstance().disconnectStandard();
				} else {
					ConnectionManager.getInstance().disconnectFutures();
				}
			}
		});
	}

	/**
	 * Posts {listener, message}, the form every Object[] handler reads.
	 */
	private static void post(Handler handler, Object listener, Object message) {
		if (listener != null) {
			handler.obtainMessage(0, new Object[] { listener, message }).sendToTarget();
		}
	}
}
