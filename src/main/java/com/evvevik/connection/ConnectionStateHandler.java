/*
 * Android Handler that ignores the content of each message it handles. If AppContextHolder reports
 * NOT_CONNECTED or a network change, it calls connection.broadcastDisconnect().
 */
package com.evvevik.connection;

import android.os.Handler;
import android.os.Message;

import com.evvevik.util.network.AppContextHolder;

final class ConnectionStateHandler extends Handler {
	final ServerConnection connection;
	
	ConnectionStateHandler(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
    public final void handleMessage(Message msg) {
    	if (AppContextHolder.getInstance().getNetworkState() == AppContextHolder.NetworkState.NOT_CONNECTED 
    			|| AppContextHolder.getInstance().hasNetworkChanged()) {
    		connection.broadcastDisconnect();
    	}    	
    }
}
