package com.evvevik.gui.setting;

/**
 * Chart settings chosen by the colour-scheme preference.
 */
public final class ChartConfig {
    public static String colorSchemePath = "/CTLHK";
}
