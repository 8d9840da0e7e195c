package com.evvevik.core.packet.response;

/**
 * Heartbeat from the middleware (answer to HeartbeatRequest).
 */
public final class HeartbeatMessage {
}
