package com.evvevik.core.packet.response;

/**
 * Start of an order list (the list is cleared).
 */
public final class QuoteUpdate {
}
