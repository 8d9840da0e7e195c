package com.evvevik.centaline.main.config;

/**
 * Login-page settings file and keys, assigned first by CentalineMT.
 */
public final class SettingKeys {
    public static String settingsFile = null;
    public static String rememberAccountFlag = null;
    public static String styleKey = null;
    public static String languageKey = null;
}
