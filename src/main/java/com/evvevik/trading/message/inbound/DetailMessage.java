package com.evvevik.trading.message.inbound;

/**
 * Detail message of the streamer; it carries no fields.
 */
public final class DetailMessage {
}
