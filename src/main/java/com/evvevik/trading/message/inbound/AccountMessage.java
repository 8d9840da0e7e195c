package com.evvevik.trading.message.inbound;

/**
 * Account message of the streamer; it carries no fields.
 */
public final class AccountMessage {
}
