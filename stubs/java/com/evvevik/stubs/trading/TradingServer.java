/*
 * Stand-in for the middleware ("trading server") that the app's ServerConnection logs in to
 * (app.broker.example:5000). Speaks the app's wire format (see Wire): on accept it sends the
 * handshake, then answers LoginRequest from stubs/users.txt and the requests of a logged-in
 * session: a new order's check (OrderRequest "New" → AccountEvent status and message, see
 * Orders) and a confirmed order (SubscribeRequest → DataEvent with the order id, kept in Orders);
 * sessions are ended by endSession or by the client closing. State is in memory.
 */
package com.evvevik.stubs.trading;

import com.evvevik.stubs.Users;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TradingServer implements Closeable {
    /** The cipher key the app uses (LoginPageActivity sets ServerConfig.cipherKey to it). */
    public static final byte[] KEY = "1234".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket serverSocket;
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    /** Numeric user id of each login, given on its first accepted login. */
    private final HashMap<String, Integer> userIds = new HashMap<String, Integer>();

    private TradingServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Listens on the port (0 picks a free one) and serves each connection on its own thread. */
    public static TradingServer start(int port) throws IOException {
        TradingServer server = new TradingServer(new ServerSocket(port));
        Thread acceptor = new Thread(server::accept, "trading-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Ends the open sessions of the login: sends each one's session end (RequestResult with the
     * session id) and closes it. Returns false when the login has no open session.
     */
    public boolean endSession(String login) throws IOException {
        boolean ended = false;
        for (Client client : clients) {
            ended |= client.endSession(login);
        }
        return ended;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Client client : clients) {
            client.socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(client, "trading-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private synchronized int userId(String login) {
        Integer id = userIds.get(login);
        if (id == null) {
            id = 1001 + userIds.size();
            userIds.put(login, id);
        }
        return id;
    }

    /** One app connection and the session opened on it. */
    private final class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        private String login = null;
        private String sessionId = null;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                send("HandshakeMessage", UUID.randomUUID().toString().replace("-", ""));
                while (true) {
                    handle(Wire.read(in, KEY));
                }
            } catch (IOException e) {
                // the app closed the connection, or the server was closed
            } finally {
                clients.remove(this);
                synchronized (this) {
                    if (sessionId != null) {
                        Users.closeSession(sessionId);
                    }
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        private synchronized void handle(String[] f) throws IOException {
            switch (f[0]) {
                case "LoginRequest": // loginId, user, password, type
                    login(f[2], f[3]);
                    break;
                case "LogoutRequest": // starts the session's order loading: answer the trading date (yyyyMMddHHmmss, as order times)
                    if (sessionId != null) {
                        send("ResultEvent", LocalDate.now().atStartOfDay().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                    }
                    break;
                case "QueryRequest": // type: the user id report; type and limit: the user's filled trades
                    if (sessionId != null && f.length > 2) {
                        for (Orders.Order order : Orders.of(login)) {
                            if ("Filled".equals(order.status)) {
                                send("HeartbeatMessage", order.id, order.code, order.buy, order.price, order.quantity, order.filledTime);
                            }
                        }
                    } else if (sessionId != null) {
                        send("ReportUpdate", userId(login));
                    }
                    break;
                case "AckRequest": // the account summary: title, then its records
                    if (sessionId != null) {
                        ArrayList<Object> summary = new ArrayList<Object>();
                        summary.add("Account " + login);
                        for (String[] record : Orders.summaries(login)) {
                            summary.addAll(Arrays.asList((Object[]) record));
                        }
                        send("NoticeMessage", summary.toArray());
                    }
                    break;
                case "StatusRequest": // the holdings: begin, one a stock, end
                    if (sessionId != null) {
                        send("AlertMessage");
                        for (String[] holding : Orders.holdings(login)) {
                            send("PushMessage", (Object[]) holding);
                        }
                        send("LogoutEvent");
                    }
                    break;
                case "PasswordChangeRequest": // from and to dates (yyyyMMdd, or the trading date): the orders placed then
                    if (sessionId != null) {
                        send("QuoteUpdate");
                        for (Orders.Order order : Orders.of(login)) {
                            String day = order.time.substring(0, 8);
                            if (day.compareTo(f[1].substring(0, 8)) >= 0 && day.compareTo(f[2].substring(0, 8)) <= 0) {
                                int filled = "Filled".equals(order.status) ? Integer.parseInt(order.quantity) : 0;
                                int outstanding = "New".equals(order.status) ? Integer.parseInt(order.quantity) : 0;
                                send("QuoteEvent", order.id, order.code, order.buy, order.price, order.status, order.time, order.quantity,
                                        filled, outstanding, "", order.type, false);
                            }
                        }
                        send("DisconnectEvent");
                    }
                    break;
                case "BatchOrderRequest": // orderId, stockCode, buy, price, qty, orderRef, channel: a confirmed modify
                    Orders.Order modified = sessionId == null ? null : Orders.find(login, f[1]);
                    if (modified != null) {
                        modified.price = f[4];
                        modified.quantity = f[5];
                        send("DataEvent", modified.id);
                    }
                    break;
                case "OrderRequest": // action, orderId, stockCode, buy, price, qty, orderType, orderRef
                    Orders.Order order = sessionId == null || f[2].isEmpty() ? null : Orders.find(login, f[2]);
                    if (sessionId != null && "New".equals(f[1])) {
                        String refusal = Orders.check(f[3], f[5], f[6], f[7]);
                        send("AccountEvent", refusal == null ? "Y" : "N", refusal == null ? "Order accepted for placing." : refusal);
                    } else if (order != null && "Modify".equals(f[1])) {
                        String refusal = "New".equals(order.status) ? Orders.check(order.code, f[5], f[6], order.type) : "The order is " + order.status + ".";
                        send("AccountEvent", refusal == null ? "Y" : "N", refusal == null ? "Order accepted for modifying." : refusal);
                    } else if (order != null && "Cancel".equals(f[1]) && "New".equals(order.status)) {
                        order.status = "Cancel";
                    }
                    break;
                case "SubscribeRequest": // stockCode, buy, price, qty, orderType, channel
                    if (sessionId != null) {
                        send("DataEvent", Orders.place(login, Boolean.parseBoolean(f[2]), f[1], f[3], f[4], f[5]).id);
                    }
                    break;
                case "HeartbeatRequest":
                    if (sessionId != null) {
                        send("HeartbeatMessage");
                    }
                    break;
                default:
                    // not served by this stand-in
                    break;
            }
        }

        private void login(String name, String password) throws IOException {
            Users.User user = Users.find(name);
            String status;
            if (user == null) {
                status = "F";
            } else if (user.state == 'S') {
                status = "S";
            } else if (!user.password.equals(password)) {
                status = "N";
            } else if (user.state == 'C') {
                status = "C";
            } else {
                status = "Y";
            }
            if (!"Y".equals(status)) {
                send("ChannelEvent", status, "", "", "");
                return;
            }
            if (sessionId != null) {
                Users.closeSession(sessionId);
            }
            login = name;
            sessionId = Users.openSession(name);
            String clientId = String.valueOf(userId(name));
            send("ChannelEvent", status, sessionId, clientId, clientId + "-01");
        }

        synchronized boolean endSession(String name) throws IOException {
            if (sessionId == null || !name.equals(login)) {
                return false;
            }
            send("RequestResult", sessionId);
            Users.closeSession(sessionId);
            sessionId = null;
            login = null;
            return true;
        }

        private void send(String tag, Object... fields) throws IOException {
            Wire.write(out, KEY, tag, fields);
        }
    }

    /** Start command: java ... TradingServer [port], port 5000 by default; runs until killed. */
    public static void main(String[] args) throws Exception {
        TradingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        System.out.println("trading server on port " + server.getPort());
        Thread.currentThread().join();
    }
}
