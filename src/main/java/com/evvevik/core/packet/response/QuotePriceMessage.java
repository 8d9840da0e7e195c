package com.evvevik.core.packet.response;

/**
 * Quote price message; no listener takes it.
 */
public final class QuotePriceMessage {
}
