package com.evvevik.core.packet.response;

/**
 * Check reply of an order request, shown for confirmation.
 */
public final class AccountEvent {
}
