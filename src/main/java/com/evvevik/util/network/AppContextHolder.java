package com.evvevik.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Holds the application Context and watches the device's network. When the network comes or
 * goes, or another network (e.g. Wi-Fi to mobile) takes over, the registered handler gets a
 * message and reads the state back from here.
 */
public final class AppContextHolder {
	public enum NetworkState { CONNECTED, NOT_CONNECTED }

	private static AppContextHolder instance = null;
	private Context context = null;
	private Handler handler = null;
	private NetworkState networkState = NetworkState.NOT_CONNECTED;
	private int networkType = -1;
	private boolean networkChanged = false;

	public static synchronized AppContextHolder getInstance() {
		if (instance == null) {
			instance = new AppContextHolder();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		this.context = context;
		readNetwork();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onNetworkEvent();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized NetworkState getNetworkState() {
		return networkState;
	}

	/**
	 * True when the last network event brought another network than the one before it.
	 */
	public synchronized boolean hasNetworkChanged() {
		return networkChanged;
	}

	private synchronized void onNetworkEvent() {
		NetworkState oldState = networkState;
		int oldType = networkType;
		readNetwork();
		networkChanged = oldType != networkType && oldType != -1 && networkType != -1;
		if ((oldState != networkState || oldType != networkType) && handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	private void readNetwork() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		networkState = connected ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED;
		networkType = connected ? info.getType() : -1;
	}
}
