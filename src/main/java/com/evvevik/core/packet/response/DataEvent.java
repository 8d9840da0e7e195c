package com.evvevik.core.packet.response;

/**
 * Reply of a placed order.
 */
public final class DataEvent {
}
