/*
 * Callbacks a service listener receives: heartbeat messages, user-id report updates and loss of
 * service. ServerConnection implements all three.
 */
package com.evvevik.callback;

import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.ReportUpdate;

/**
 * <p>implement to receive service events</p>
 * 
 *
 */
public interface ServiceListener {
	public void onHeartbeat(HeartbeatMessage heartbeatMessage);

	public void onUserId(ReportUpdate reportUpdate);

	public void onServiceLost();
}
