/*
 * Serves the four entitlement paths on the loopback address only, with the token answers waiting
 * for /sso/auth kept in memory under their extra value. /sso/auth removes that entry before it
 * checks the proof, user and code, so a failed check also uses it up and the app needs a new
 * /sso/token call before it tries again.
 */
package com.evvevik.stubs.entitlement;

import com.evvevik.stubs.Users;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the entitlement (SSO/CAS) HTTP server that MarketDataManager asks after the
 * middleware login, at the paths of app.config.UrlConfig. Answers are UTF-8 "key=value" lines.
 * /sso/token: u = middleware session id (Users.sessionUser), b = broker code; answers code, user,
 * token = Base64 of extra + secret + code + user, and a one-time extra. /sso/auth: checks that
 * ep = hex MD5 of "EX" + extra + "AM" + secret + "PLE" for that extra, user and code; answers
 * enabled, code, user, token = streamer ticket (Users.issueTicket), sourceIds = the user's
 * entitlements, sourceName. A refusal is "code=900403" (unknown session or user) or "code=900401"
 * (wrong proof or ticket) with no token line. /sso/newsbutton: "stock=code,name" lines for a
 * known user. /sso/heartbeat: t = ticket; code 0 while the ticket belongs to u, and a message.
 */
public final class EntitlementServer {
    public static final String SOURCE_NAME = "broker.example";
    private static final String[][] NEWS_BUTTON_STOCKS = { { "00005", "Harbour Bank" }, { "00700", "Peak Technology" }, { "02800", "Tracker Fund" } };

    private static final class Pending {
        final String login;
        final int code;
        final String secret;

        Pending(String login, int code, String secret) {
            this.login = login;
            this.code = code;
            this.secret = secret;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Token answers not yet used, by their extra value. */
    private final HashMap<String, Pending> pending = new HashMap<String, Pending>();

    private EntitlementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sso/token", exchange -> answer(exchange, token(query(exchange))));
        server.createContext("/sso/auth", exchange -> answer(exchange, auth(query(exchange))));
        server.createContext("/sso/newsbutton", exchange -> answer(exchange, newsButton(query(exchange))));
        server.createContext("/sso/heartbeat", exchange -> answer(exchange, heartbeat(query(exchange))));
        server.start();
    }

    public static EntitlementServer start(int port) throws IOException {
        return new EntitlementServer(port);
    }

    public void close() {
        server.stop(0);
    }

    private synchronized String token(Map<String, String> query) {
        String login = query.get("u") == null ? null : Users.sessionUser(query.get("u"));
        if (login == null) {
            return "code=900403\n";
        }
        int code = Integer.parseInt(query.get("b"));
        String extra = hex(4);
        String secret = hex(8);
        pending.put(extra, new Pending(login, code, secret));
        String token = Base64.getEncoder().encodeToString((extra + secret + code + login).getBytes(StandardCharsets.UTF_8));
        return "code=" + code + "\nuser=" + login + "\ntoken=" + token + "\nextra=" + extra + "\n";
    }

    private synchronized String auth(Map<String, String> query) {
        Pending p = query.get("et") == null ? null : pending.remove(query.get("et"));
        if (p == null || !p.login.equals(query.get("u")) || !String.valueOf(p.code).equals(query.get("b"))
                || !md5("EX" + query.get("et") + "AM" + p.secret + "PLE").equals(query.get("ep"))) {
            return "code=900401\n";
        }
        Users.User user = Users.find(p.login);
        if (user == null) {
            return "code=900403\n";
        }
        return "enabled=" + !user.entitlements.isEmpty() + "\ncode=" + p.code + "\nuser=" + p.login + "\ntoken=" + Users.issueTicket(p.login)
                + "\nsourceIds=" + String.join(",", user.entitlements) + "\nsourceName=" + SOURCE_NAME + "\n";
    }

    private String newsButton(Map<String, String> query) {
        StringBuilder body = new StringBuilder();
        if (query.get("u") != null && Users.find(query.get("u")) != null) {
            for (String[] stock : NEWS_BUTTON_STOCKS) {
                body.append("stock=").append(stock[0]).append(',').append(stock[1]).append('\n');
            }
        }
        return body.toString();
    }

    private String heartbeat(Map<String, String> query) {
        String login = query.get("t") == null ? null : Users.ticketUser(query.get("t"));
        if (login == null || !login.equals(query.get("u"))) {
            return "code=900401\nmessage=ticket not valid\n";
        }
        return "code=0\nmessage=ticket of " + login + " valid\n";
    }

    public static Map<String, String> query(HttpExchange exchange) {
        HashMap<String, String> values = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    values.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        answer(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return toHex(value);
    }

    private static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
