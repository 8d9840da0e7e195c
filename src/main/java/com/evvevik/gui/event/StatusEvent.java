package com.evvevik.gui.event;

/**
 * A status of the snapshot indices page's background work; 10001 is a failed load.
 */
public final class StatusEvent {
    private final int code;

    public StatusEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
