package com.evvevik.app.config;

/**
 * HTTP URLs of the entitlement server. The token, auth and heartbeat URLs already hold a query,
 * so callers append "&name=value"; the news button URL ends in "?" and callers append "b=...".
 */
public final class UrlConfig {
    public static String TOKEN_URL = "http://auth.broker.example:8080/sso/token?fmt=text";
    public static String AUTH_URL = "http://auth.broker.example:8080/sso/auth?fmt=text";
    public static String NEWS_BUTTON_URL = "http://auth.broker.example:8080/sso/newsbutton?";
    public static String HEARTBEAT_URL = "http://auth.broker.example:8080/sso/heartbeat?fmt=text";

    /**
     * Parts of the snapshot service's paths: mobile URL + VERSION_SUFFIX + "/" + CLIENT_PATH +
     * "/Quote/...".
     */
    public static String VERSION_SUFFIX = "_2";
    public static String CLIENT_PATH = "ctl";

    /**
     * Connect and read timeout of the requests, in milliseconds.
     */
    public static int CONNECTION_SETTING = 10000;
}
