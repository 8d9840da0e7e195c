package com.evvevik.gui.config;

/**
 * Preference file, keys and option values; CentalineMT copies them from SettingKeys at start.
 */
public final class PreferenceKeys {
    public static String prefsName = null;
    public static String rememberAccountFlag = null;
    public static String languageKey = null;
    public static String styleKey = null;
    public static String brokerIdKey = "BROKER_ID";
    public static int firstOptionIndex = 0;
    public static int secondOptionIndex = 1;
    public static int thirdOptionIndex = 2;
    public static int fourthOptionIndex = 3;
}
