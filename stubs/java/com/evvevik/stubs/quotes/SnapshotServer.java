package com.evvevik.stubs.quotes;

import com.evvevik.stubs.entitlement.EntitlementServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the snapshot quote server: HTTPS on port 443 of the hosts of AppConfig.mobileUrl
 * and of the indices page's constituents URL (stubs/hosts), with the self-signed certificate of
 * the keystore that the build makes (target/stubs.jks, also the tests' trust store). Its data is
 * stubs/quotes.txt. Under .../Quote/: IndexCatalog lists the local indices ("index=" id|code|
 * name|flag); Snapshot?codes=a,b answers the date, time, market status and a "quote=" line for
 * each code asked (code|name|lot size|spread type|previous close|last|bid|ask|change|percent|
 * status "N" normal trading; a code it does not know has only its code), computing change and
 * percent from its data; WorldIndex answers the time and the world
 * indices (names, last, change, percent as shown); Chart?code=&w=&h= a plain PNG of that size;
 * IndexConsti?index= an HTML page of the index's stocks whose script calls the app's "Android"
 * bridge, with showAll().
 */
public final class SnapshotServer {
    private final HttpsServer server;
    /** Stocks and indices by code: the data file's fields after the kind. */
    private final LinkedHashMap<String, String[]> quotes = new LinkedHashMap<String, String[]>();
    private final ArrayList<String[]> indices = new ArrayList<String[]>();
    private final ArrayList<String[]> world = new ArrayList<String[]>();
    private final ArrayList<String[]> constituents = new ArrayList<String[]>();

    private SnapshotServer(int port) throws IOException, GeneralSecurityException {
        for (String line : Files.readAllLines(Paths.get("stubs", "quotes.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("stock")) {
                quotes.put(fields[1], new String[] { fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8] });
            } else if (fields[0].equals("index")) {
                indices.add(fields);
                quotes.put(fields[2], new String[] { fields[2], fields[3], "0", "0", fields[5], fields[6], "0", "0" });
            } else if (fields[0].equals("world")) {
                world.add(fields);
            } else if (fields[0].equals("constituent")) {
                constituents.add(fields);
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static SnapshotServer start(int port) throws IOException {
        try {
            return new SnapshotServer(port);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = EntitlementServer.query(exchange);
        if (name.equals("IndexCatalog")) {
            StringBuilder body = new StringBuilder();
            for (String[] index : indices) {
                body.append("index=").append(String.join("|", index[1], index[2], index[3], index[4])).append('\n');
            }
            text(exchange, body.toString());
        } else if (name.equals("Snapshot")) {
            text(exchange, snapshot(query.getOrDefault("codes", "")));
        } else if (name.equals("WorldIndex")) {
            StringBuilder body = new StringBuilder("time=" + now("HH:mm:ss") + "\n");
            for (String[] index : world) {
                float previous = Float.parseFloat(index[5]);
                float last = Float.parseFloat(index[6]);
                body.append("index=").append(String.join("|", index[1], index[2], index[3], index[4],
                        String.format(Locale.US, "%,.2f", last), String.format(Locale.US, "%+.2f", last - previous),
                        String.format(Locale.US, "%+.2f%%", (last - previous) * 100 / previous))).append('\n');
            }
            text(exchange, body.toString());
        } else if (name.equals("Chart") && quotes.containsKey(query.get("code"))) {
            BufferedImage image = new BufferedImage(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0x3D6A9E));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            EntitlementServer.answer(exchange, 200, "image/png", png.toByteArray());
        } else if (name.equals("IndexConsti") && quotes.containsKey(query.get("index"))) {
            StringBuilder body = new StringBuilder("<html><head><script>function showAll(){for(const r of document.querySelectorAll('tr'))r.style.display='';}</script></head><body><table>");
            for (String[] stock : constituents) {
                if (stock[1].equals(query.get("index"))) {
                    body.append("<tr><td onclick=\"Android.setStockCodeFromWeb('").append(stock[2]).append("')\">").append(stock[2]).append(' ')
                            .append(quotes.get(stock[2])[1]).append("</td></tr>");
                }
            }
            body.append("</table><a onclick=\"Android.showDisclaimer()\">Disclaimer</a></body></html>");
            EntitlementServer.answer(exchange, 200, "text/html; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            EntitlementServer.answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The market is open from 09:30 to 16:00, Monday to Friday.
     */
    private String snapshot(String codes) {
        LocalDateTime now = LocalDateTime.now();
        boolean open = now.getDayOfWeek().getValue() <= 5 && now.getHour() * 60 + now.getMinute() >= 570 && now.getHour() < 16;
        StringBuilder body = new StringBuilder("date=" + now("yyyy-MM-dd") + "\ntime=" + now("HH:mm:ss") + "\nstatus="
                + (open ? "1|Market open" : "0|Market closed") + "\n");
        for (String code : codes.split(",")) {
            String[] quote = quotes.get(code);
            if (quote != null) {
                float previous = Float.parseFloat(quote[4]);
                float change = Float.parseFloat(quote[5]) - previous;
                List<String> fields = new ArrayList<String>(List.of(quote));
                fields.add(String.format(Locale.US, "%.3f", change));
                fields.add(String.format(Locale.US, "%.3f", change * 100 / previous));
                fields.add("N");
                body.append("quote=").append(String.join("|", fields)).append('\n');
            } else if (!code.isEmpty()) {
                body.append("quote=").append(code).append("||||||||||\n");
            }
        }
        return body.toString();
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        EntitlementServer.answer(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
