/*
 * Keeps registries of listeners by kind in concurrent maps keyed by a byte id, so the threads that
 * register and the threads that dispatch can share them. The listener maps have add, remove and
 * get, and an add replaces any listener already held under that id. Connection listeners are
 * grouped one level deeper by session type and handed out as a copied list. Snapshot replies are
 * broadcast instead: deliverSnapshot gives the status to every QuoteCallback before it gives the
 * quotes to every TradeCallback. Loaded charts are cached by code, and each new one notifies the
 * registered DataSetObservers.
 */
package com.evvevik.quote.connection;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;

import com.evvevik.market.listener.QuoteCallback;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.market.quotes.StatusInfo;
import com.evvevik.quote.listener.SummaryListener;
import com.evvevik.quote.listener.TradeCallback;
import com.evvevik.trading.listener.GenericListener;
import com.evvevik.trading.listener.NoticeListener;
import com.evvevik.trading.listener.QuoteListener;
import com.evvevik.trading.listener.PageListener;
import com.evvevik.trading.listener.StatusListener;
import com.evvevik.trading.listener.TradeListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of the streamer's quote messages, keyed by the byte id a page got from
 * SubscriptionIdManager. A quote message carries the id it was subscribed under, and
 * PacketDispatcher delivers it to the listener held under that id. The snapshot service's replies
 * carry no id: QuoteRequester hands each one to every registered snapshot callback, on the main
 * thread, and keeps the charts it loads here for the lists that show them.
 */
public final class QuoteDispatcher {
	/**
	 * Created lazily under the class lock in getInstance; every caller shares this one instance
	 * and its maps.
	 */
	private static QuoteDispatcher instance = null;

	/**
	 * Because put replaces the entry of an existing id, an id holds at most one listener of each
	 * kind.
	 */
	private ConcurrentHashMap<Byte, PageListener> pageListeners = new ConcurrentHashMap<Byte, PageListener>();
	private ConcurrentHashMap<Byte, StatusListener> statusListeners = new ConcurrentHashMap<Byte, StatusListener>();
	private ConcurrentHashMap<Byte, TradeListener> tradeListeners = new ConcurrentHashMap<Byte, TradeListener>();
	private ConcurrentHashMap<Byte, QuoteListener> quoteListeners = new ConcurrentHashMap<Byte, QuoteListener>();
	private ConcurrentHashMap<Byte, NoticeListener> noticeListeners = new ConcurrentHashMap<Byte, NoticeListener>();
	private ConcurrentHashMap<Byte, GenericListener> genericListeners = new ConcurrentHashMap<Byte, GenericListener>();
	/**
	 * Keyed by session type (1 standard, 2 futures), then by id.
	 */
	private ConcurrentHashMap<Byte, ConcurrentHashMap<Byte, SummaryListener>> connectionListeners = new ConcurrentHashMap<Byte, ConcurrentHashMap<Byte, SummaryListener>>();

	/**
	 * In the two callback maps the keys only identify entries for removal; deliverSnapshot calls
	 * every entry whatever its key.
	 */
	private ConcurrentHashMap<Byte, TradeCallback> tradeCallbacks = new ConcurrentHashMap<Byte, TradeCallback>();
	private ConcurrentHashMap<Byte, QuoteCallback> quoteCallbacks = new ConcurrentHashMap<Byte, QuoteCallback>();
	/**
	 * Holds the last chart for each code; a new load for the same code replaces the old one.
	 */
	private ConcurrentHashMap<String, BitmapDrawable> charts = new ConcurrentHashMap<String, BitmapDrawable>();
	/**
	 * Observers learn only that some chart changed, not which one; they read the chart they need
	 * through getChart.
	 */
	private DataSetObservable chartObservers = new DataSetObservable();

	public static synchronized QuoteDispatcher getInstance() {
		if (instance == null) {
			instance = new QuoteDispatcher();
		}
		return instance;
	}

	public void addPageListener(byte key, PageListener listener) {
		pageListeners.put(Byte.valueOf(key), listener);
	}

	public void removePageListener(byte key) {
		pageListeners.remove(Byte.valueOf(key));
	}

	/**
	 * Pages of both sessions reach the listener of the id, so the session type adds nothing.
	 */
	public void addPageListener(byte key, byte sessionType, PageListener listener) {
		addPageListener(key, listener);
	}

	public void removePageListener(byte key, byte sessionType) {
		removePageListener(key);
	}

	/**
	 * Returns null when no page listener holds the id; the other get methods behave the same way
	 * for their kinds.
	 */
	public PageListener getPageListener(byte key) {
		return pageListeners.get(Byte.valueOf(key));
	}

	public void addStatusListener(byte key, StatusListener listener) {
		statusListeners.put(Byte.valueOf(key), listener);
	}

	public void removeStatusListener(byte key) {
		statusListeners.remove(Byte.valueOf(key));
	}

	public StatusListener getStatusListener(byte key) {
		return statusListeners.get(Byte.valueOf(key));
	}

	public void addTradeListener(byte key, TradeListener listener) {
		tradeListeners.put(Byte.valueOf(key), listener);
	}

	public void removeTradeListener(byte key) {
		tradeListeners.remove(Byte.valueOf(key));
	}

	public TradeListener getTradeListener(byte key) {
		return tradeListeners.get(Byte.valueOf(key));
	}

	public void addQuoteListener(byte key, QuoteListener listener) {
		quoteListeners.put(Byte.valueOf(key), listener);
	}

	public void removeQuoteListener(byte key) {
		quoteListeners.remove(Byte.valueOf(key));
	}

	public QuoteListener getQuoteListener(byte key) {
		return quoteListeners.get(Byte.valueOf(key));
	}

	public void addNoticeListener(byte key, NoticeListener listener) {
		noticeListeners.put(Byte.valueOf(key), listener);
	}

	public void removeNoticeListener(byte key) {
		noticeListeners.remove(Byte.valueOf(key));
	}

	public NoticeListener getNoticeListener(byte key) {
		return noticeListeners.get(Byte.valueOf(key));
	}

	public void addGenericListener(byte key, GenericListener listener) {
		genericListeners.put(Byte.valueOf(key), listener);
	}

	public void removeGenericListener(byte key) {
		genericListeners.remove(Byte.valueOf(key));
	}

	public GenericListener getGenericListener(byte key) {
		return genericListeners.get(Byte.valueOf(key));
	}

	public void addConnectionListener(byte key, byte sessionType, SummaryListener listener) {
		// putIfAbsent keeps a map that another thread may already have created, so a concurrent
		// add does not drop its listeners, and the get that follows always finds a map.
		connectionListeners.putIfAbsent(Byte.valueOf(sessionType), new ConcurrentHashMap<Byte, SummaryListener>());
		connectionListeners.get(Byte.valueOf(sessionType)).put(Byte.valueOf(key), listener);
	}

	public void removeConnectionListener(byte key, byte sessionType) {
		// Removing from a session that has no map yet does nothing.
		ConcurrentHashMap<Byte, SummaryListener> listeners = connectionListeners.get(Byte.valueOf(sessionType));
		if (listeners != null) {
			listeners.remove(Byte.valueOf(key));
		}
	}

	/**
	 * The listeners of one session, whatever their ids.
	 */
	public ArrayList<SummaryListener> getConnectionListeners(byte sessionType) {
		ConcurrentHashMap<Byte, SummaryListener> listeners = connectionListeners.get(Byte.valueOf(sessionType));
		// The copy lets callers iterate while listeners are added or removed; an unknown session
		// gives an empty list, never null.
		return listeners == null ? new ArrayList<SummaryListener>() : new ArrayList<SummaryListener>(listeners.values());
	}

	public void addTradeCallback(byte key, TradeCallback callback) {
		tradeCallbacks.put(Byte.valueOf(key), callback);
	}

	public void removeTradeCallback(byte key) {
		tradeCallbacks.remove(Byte.valueOf(key));
	}

	public void addQuoteCallback(byte key, QuoteCallback callback) {
		quoteCallbacks.put(Byte.valueOf(key), callback);
	}

	public void removeQuoteCallback(byte key) {
		quoteCallbacks.remove(Byte.valueOf(key));
	}

	public void deliverSnapshot(QuoteSnapshot snapshot, StatusInfo status) {
		// Every QuoteCallback hears the status before any TradeCallback gets the quotes; iterating
		// a concurrent map tolerates callbacks being added or removed during the loop.
		for (QuoteCallback callback : quoteCallbacks.values()) {
			callback.onStatusUpdate(status);
		}
		for (TradeCallback callback : tradeCallbacks.values()) {
			callback.onQuoteSnapshot(snapshot);
		}
	}

	/**
	 * The chart last loaded for the code, or null.
	 */
	public BitmapDrawable getChart(String code) {
		return charts.get(code);
	}

	public void deliverChart(String code, BitmapDrawable chart) {
		// The chart is stored before the observers are notified, so an observer that calls
		// getChart in onChanged already sees it.
		charts.put(code, chart);
		chartObservers.notifyChanged();
	}

	public void registerChartObserver(DataSetObserver observer) {
		// DataSetObservable throws IllegalStateException for an observer registered twice or
		// unregistered when it was never registered, so each register needs exactly one matching
		// unregister.
		chartObservers.registerObserver(observer);
	}

	public void unregisterChartObserver(DataSetObserver observer) {
		chartObservers.unregisterObserver(observer);
	}
}
