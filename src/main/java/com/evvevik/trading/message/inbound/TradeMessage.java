package com.evvevik.trading.message.inbound;

/**
 * Market reset signal: prices shown so far are to be cleared.
 */
public final class TradeMessage {
}
