package com.evvevik.core.packet.response;

/**
 * End of the holdings list.
 */
public final class LogoutEvent {
}
