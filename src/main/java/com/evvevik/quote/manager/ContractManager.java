package com.evvevik.quote.manager;

import com.evvevik.quote.listener.SummaryListener;
import com.evvevik.quote.model.FuturesContract;
import com.evvevik.trading.error.StatusException;

import java.util.ArrayList;

/**
 * The index and futures contracts of the streamer (code and id), asked for with frame kind 4 on
 * the standard session. Listeners are added, removed and told on the main thread.
 */
public final class ContractManager {
	private static ContractManager instance = null;

	private ArrayList<SummaryListener> listeners = new ArrayList<SummaryListener>();
	private volatile ArrayList<FuturesContract> contracts = null;

	public static synchronized ContractManager getInstance() {
		if (instance == null) {
			instance = new ContractManager();
		}
		return instance;
	}

	/**
	 * Until the contracts are loaded, every call asks the streamer for them, so a request lost
	 * with a dropped session is asked again.
	 */
	public void addListener(SummaryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (contracts == null) {
			try {
				QuoteRequester.send((byte) 1, new byte[] { 4 });
			} catch (StatusException e) {
				// Not connected: the next addListener asks again.
			}
		}
	}

	public void removeListener(SummaryListener listener) {
		listeners.remove(listener);
	}

	public boolean isReady() {
		return contracts != null;
	}

	/**
	 * Null until loaded.
	 */
	public ArrayList<FuturesContract> getContracts() {
		return contracts;
	}

	/**
	 * The streamer's reply, delivered on the main thread by PacketDispatcher. Each listener's
	 * onHeartbeat tells it the contracts are ready.
	 */
	public void setContracts(ArrayList<FuturesContract> contracts) {
		this.contracts = contracts;
		for (SummaryListener listener : new ArrayList<SummaryListener>(listeners)) {
			listener.onHeartbeat();
		}
	}
}
