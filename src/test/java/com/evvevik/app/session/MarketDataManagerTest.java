/*
 * Runs MarketDataManager.fetchData against a local HTTP server that answers the token and auth
 * URLs from a map and records each request's query, while a registered listener counts failures;
 * both a refused auth and a token too short to split must reach the listener.
 */
package com.evvevik.app.session;

import android.os.Looper;

import com.evvevik.app.callbacks.ConnectionListener;
import com.evvevik.app.config.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** fetchData's token and auth requests, against an HTTP server of this test. */
@RunWith(RobolectricTestRunner.class)
public class MarketDataManagerTest {
    /**
     * Both maps are keyed by request path and are written by the server's thread and the test
     * thread, hence the concurrent maps.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> asked = new ConcurrentHashMap<String, String>();
    private final MarketDataManager manager = new MarketDataManager();
    private int failures = 0;

    /**
     * Polls for up to five seconds, idling Robolectric's main looper on each pass so callbacks
     * posted to the main thread run; failures only grows, so the argument is the total expected so
     * far, not the count for this call.
     */
    private void fetchUntilFailure(int failure) throws Exception {
        manager.fetchData("S42", "acct");
        for (long end = System.currentTimeMillis() + 5000; failures < failure && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failure, failures);
    }

    @Test
    public void authCarriesTheProofOfTheTokenAndEveryRefusalReachesTheListener() throws Exception {
        // Port 0 binds a free loopback port; the URLs are then rewritten to it and restored in
        // finally, because UrlConfig's fields are static.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sso/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.put(path, exchange.getRequestURI().getRawQuery());
            byte[] body = answers.get(path).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String[] urls = {UrlConfig.TOKEN_URL, UrlConfig.AUTH_URL};
        UrlConfig.TOKEN_URL = "http://localhost:" + server.getAddress().getPort() + "/sso/token?fmt=text";
        // Replacing "token" gives /sso/auth with the same fmt=text query, which is why the
        // recorded auth query starts with fmt=text.
        UrlConfig.AUTH_URL = UrlConfig.TOKEN_URL.replace("token", "auth");
        manager.addListener((byte) 1, new ConnectionListener() {
            public void onSuccess() {}
            public void onFailure() { failures++; }
        });
        try {
            // the token is Base64 of extra + secret + code + user; ep is MD5 of "EX" extra "AM" secret "PLE"
            String token = Base64.getEncoder().encodeToString("e1f25ecret99126snap".getBytes());
            // The user, code and extra here match the parts built into the token above, so the
            // token splits cleanly and the auth request is sent.
            answers.put("/sso/token", "code=126\nuser=snap\ntoken=" + token + "\nextra=e1f2\n");
            answers.put("/sso/auth", "code=900401\n");
            fetchUntilFailure(1);
            // The auth query carries b as the code, u as the user, et as the extra, ep as the
            // proof digest and a as the account passed to fetchData.
            assertEquals("fmt=text&b=126&u=snap&et=e1f2&ep=c44f4898058780561f769ad6cb87e41f&a=acct", asked.get("/sso/auth"));
            // a token too short for its extra, code and user is a failure too
            answers.put("/sso/token", "code=126\nuser=snap\ntoken=YWI=\nextra=e1f2\n");
            // The second fetch must raise the failure total from 1 to 2.
            fetchUntilFailure(2);
        } finally {
            server.stop(0);
            UrlConfig.TOKEN_URL = urls[0];
            UrlConfig.AUTH_URL = urls[1];
        }
    }
}
