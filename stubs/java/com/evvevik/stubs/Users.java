package com.evvevik.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in data shared by the stand-in servers of stubs/: the users of stubs/users.txt, and the
 * middleware sessions and streamer tickets they issue, kept in memory.
 */
public final class Users {
    public static final class User {
        public final String login;
        public final String password;
        /** A active, S suspended, C no channel permission. */
        public final char state;
        public final List<String> entitlements;

        User(String login, String password, char state, List<String> entitlements) {
            this.login = login;
            this.password = password;
            this.state = state;
            this.entitlements = entitlements;
        }
    }

    private static HashMap<String, User> users = null;
    private static final HashMap<String, String> sessions = new HashMap<String, String>();
    private static final HashMap<String, String> tickets = new HashMap<String, String>();

    public static synchronized User find(String login) {
        if (users == null) {
            users = new HashMap<String, User>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs", "users.txt"), StandardCharsets.UTF_8)) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length < 3 || f[0].startsWith("#")) {
                        continue;
                    }
                    List<String> flags = f.length > 3 ? Arrays.asList(f[3].split(",")) : new ArrayList<String>();
                    users.put(f[0], new User(f[0], f[1], f[2].charAt(0), flags));
                }
            } catch (IOException e) {
                throw new IllegalStateException("stubs/users.txt", e);
            }
        }
        return users.get(login);
    }

    /** Opens a middleware session for the user and returns its id. */
    public static synchronized String openSession(String login) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, login);
        return sessionId;
    }

    /** The user of an open session, or null. */
    public static synchronized String sessionUser(String sessionId) {
        return sessions.get(sessionId);
    }

    public static synchronized void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** Issues the streamer ticket of a user (the entitlement server's answer). */
    public static synchronized String issueTicket(String login) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, login);
        return ticket;
    }

    /** The user a ticket was issued to, or null. */
    public static synchronized String ticketUser(String ticket) {
        return tickets.get(ticket);
    }
}
