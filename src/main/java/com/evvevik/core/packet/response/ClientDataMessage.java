package com.evvevik.core.packet.response;

/**
 * Client data message; no listener takes it.
 */
public final class ClientDataMessage {
}
