package com.evvevik.core.packet.response;

/**
 * End of an order list (the list is shown).
 */
public final class DisconnectEvent {
}
