package com.evvevik.core.config;

/**
 * Middleware and streamer server settings. The login page writes the middleware host, port, key
 * and intervals on every resume; the other values keep these defaults.
 */
public final class ServerConfig {
    public static String host = null;
    public static int port = 0;
    public static byte[] cipherKey = null;
    public static int heartbeatInterval = 30;
    public static int idleTimeout = 90;
    /**
     * Seconds before a page load times out (TimeoutTimer).
     */
    public static int timeoutSeconds = 30;
    public static String standardHost = "stream.broker.example";
    public static int standardPort = 5001;
    public static String futuresHost = "stream.broker.example";
    public static int futuresPort = 5002;
}
