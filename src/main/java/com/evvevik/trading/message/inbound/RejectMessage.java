package com.evvevik.trading.message.inbound;

/**
 * Reject message of the streamer; it carries no fields.
 */
public final class RejectMessage {
}
