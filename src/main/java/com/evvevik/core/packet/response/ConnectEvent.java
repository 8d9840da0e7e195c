package com.evvevik.core.packet.response;

/**
 * The middleware's service for this session is lost.
 */
public final class ConnectEvent {
}
