package com.evvevik.gui.model;

/**
 * Up, down and unchanged price colours and the two row backgrounds, shared by every screen.
 */
public final class ColorScheme {
    public static String upColor = null;
    public static String downColor = null;
    public static String unchangedColor = null;
    public static String backgroundColor = null;
    public static String alternateBackgroundColor = null;
}
