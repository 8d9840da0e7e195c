package com.evvevik.gui.event;

/**
 * An event of the streaming indices page's background work; 10001 is a failed load.
 */
public final class UiEvent {
    private final int type;

    public UiEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
