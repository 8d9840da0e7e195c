package com.evvevik.core.packet.response;

/**
 * Market status message; no listener takes it.
 */
public final class MarketStatusMessage {
}
