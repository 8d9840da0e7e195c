package com.evvevik.trading.message.inbound;

/**
 * Order message of the streamer; it carries no fields.
 */
public final class OrderMessage {
}
