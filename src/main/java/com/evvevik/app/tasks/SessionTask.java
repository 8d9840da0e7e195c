package com.evvevik.app.tasks;

import com.evvevik.app.callbacks.StatusListener;
import com.evvevik.app.config.UrlConfig;
import com.evvevik.app.network.parsers.KeyValueLines;
import com.evvevik.app.network.requests.HttpGet;
import com.evvevik.core.session.LogManager;
import com.evvevik.core.session.SessionStore;

import java.net.URL;
import java.util.Objects;

/**
 * The CAS heartbeat: once a minute GETs the heartbeat URL with the ticket of the entitlement
 * answer and reports the server's "message=" line and "code=" value (0 = ticket still valid).
 * Ends on a nonzero code or a failed request (reported as -1), on interrupt, or when a later
 * login has replaced the ticket or the middleware session.
 */
public final class SessionTask implements Runnable {

    private static final long INTERVAL = 60000;

    private final StatusListener listener;
    private final int brokerId;
    private final String user;
    private final String ticket;
    private final String sessionId;

    public SessionTask(StatusListener listener) {
        this.listener = listener;
        this.brokerId = LogManager.getInstance().getBrokerId();
        this.user = LogManager.getInstance().getUserId();
        this.ticket = LogManager.getInstance().getTarget();
        this.sessionId = SessionStore.getInstance().getSessionId();
    }

    @Override
    public void run() {
        int code = 0;
        while (code == 0) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            if (!Objects.equals(ticket, LogManager.getInstance().getTarget())
                    || !Objects.equals(sessionId, SessionStore.getInstance().getSessionId())) {
                return;
            }
            code = -1;
            try {
                URL url = new URL(UrlConfig.HEARTBEAT_URL + "&b=" + brokerId + "&u=" + user + "&t=" + ticket);
                for (String[] field : HttpGet.fetch(url, UrlConfig.CONNECTION_SETTING, KeyValueLines::read)) {
                    if (field[0].equals("code")) {
                        code = Integer.parseInt(field[1]);
                    } else if (field[0].equals("message")) {
                        listener.onMessage(field[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = -1;
            }
            listener.onCode(code);
        }
    }
}
