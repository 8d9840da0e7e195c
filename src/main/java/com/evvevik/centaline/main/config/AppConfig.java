/*
 * Holds process-wide connection and client settings as mutable static strings. username, password
 * and both server fields start null, the backup server, quote server and language start empty, and
 * the rest have fixed defaults.
 */
package com.evvevik.centaline.main.config;

public final class AppConfig {
    public static String username;
    public static String password;
    public static String defaultServer;
    public static String streamServer;
    public static String backupServer = "";
    public static String quoteServer = "";
    public static String protocolVersion = "2";
    public static String clientVersion = "10";
    public static String baseUrl = "https://xml.vendor.example";
    public static String mobileUrl = "https://xml.vendor.example/mobile/1_0";
    public static String language = "";
}
