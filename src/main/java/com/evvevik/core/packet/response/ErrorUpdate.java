package com.evvevik.core.packet.response;

/**
 * Error in the holdings list; dropped by the handler.
 */
public final class ErrorUpdate {
}
