package com.evvevik.market.quotes;

/**
 * The market status of a snapshot reply: its code ("1" open, "0" closed) and text.
 */
public final class StatusInfo {
    private final String code;
    private final String text;

    public StatusInfo(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
