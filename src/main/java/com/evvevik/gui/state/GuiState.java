package com.evvevik.gui.state;

/**
 * Set once the login screen has been built.
 */
public final class GuiState {
    public static boolean initialized = false;
}
