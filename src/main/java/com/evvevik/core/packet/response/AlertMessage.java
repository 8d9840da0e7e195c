package com.evvevik.core.packet.response;

/**
 * Start of the holdings list.
 */
public final class AlertMessage {
}
