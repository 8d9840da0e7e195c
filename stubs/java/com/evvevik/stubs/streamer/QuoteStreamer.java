/*
 * Stand-in for the broker's quote streamer (the standard and futures streamer servers that
 * ConnectionManager connects to). It does the streamer login: the ticket must be one the
 * entitlement stand-in issued to the same user (Users.ticketUser). After login it serves the
 * contracts of stubs/contracts.txt: the contract list, each contract's previous close, and price
 * pages that move every tick (TICK_MS) while subscribed, on the channel the contract belongs to.
 *
 * Frames, both ways: a 4-byte big-endian length, then that many bytes: a kind byte and the
 * kind's fields in java.io.DataOutput encoding. Frames of unknown kinds are skipped.
 *   kind 1 from the app, login:       channel byte, broker id int, user id UTF, ticket UTF
 *   kind 1 from the streamer, session: type byte (1 standard, 2 futures), operation byte
 *                                      (1 login, 4 kicked), status int (0 pending, 1 accepted), text UTF
 *   kind 2 from the app, subscribe:   key byte, topic byte (1 pages, 2 summary), id int
 *   kind 3 from the app, unsubscribe: key byte, topic byte, id int
 *   kind 4 from the app, contracts:   no fields; answered by kind 4: count int, then code UTF, id int,
 *                                      then by kind 9, the indices (contracts with a name): count int,
 *                                      then id int, code UTF, name UTF, detail UTF
 *   kind 5 from the streamer, page:   key byte, id int, last price float, volume long, update boolean
 *   kind 6 from the streamer, summary: key byte, id int, previous close float
 *   kind 7 from the streamer, market reset: key byte (sent by resetMarket, then kind 6 anew)
 *   kind 8 from the streamer, heartbeat: no fields, every HEARTBEAT_TICKS ticks
 *   stocks (stubs/quotes.txt, id = stock code): topic 3 bid and 4 ask queue price (kind 12: key
 *   byte, id int, price float, update boolean, bid boolean, ratio float; moving with the price
 *   until cancelled), topic 5 the name (the frame ends with a language byte; kind 10: key byte,
 *   code int 0 found / 1 unknown, count int, then id int and name UTF each), topic 6 lot size and
 *   spread type (kind 11: key byte, id int, lot size int, spread type byte)
 */
package com.evvevik.stubs.streamer;

import com.evvevik.stubs.Users;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QuoteStreamer {
    public static final long TICK_MS = 1000;
    public static final int HEARTBEAT_TICKS = 30;

    private final LinkedHashMap<Integer, Contract> contracts = new LinkedHashMap<Integer, Contract>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Connection> connections = new ArrayList<Connection>();
    /** The logged-in standard connection of each user; a newer login kicks the older one. */
    private final HashMap<String, Connection> standardUsers = new HashMap<String, Connection>();

    private Thread ticker = null;

    private QuoteStreamer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "contracts.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 8);
            if (f.length < 7 || f[0].startsWith("#")) {
                continue;
            }
            Contract contract = new Contract(f[0], Integer.parseInt(f[1]), Byte.parseByte(f[2]), Float.parseFloat(f[3]),
                    Float.parseFloat(f[4]), Float.parseFloat(f[5]), Long.parseLong(f[6]), f.length > 7 ? f[7].split("\\|") : null);
            contracts.put(contract.id, contract);
        }
        for (String line : Files.readAllLines(Paths.get("stubs", "quotes.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("stock")) {
                float bid = Float.parseFloat(f[7]);
                Contract stock = new Contract(f[1], Integer.parseInt(f[1]), (byte) 1, Float.parseFloat(f[5]), Float.parseFloat(f[6]),
                        Float.parseFloat(f[8]) - bid, 0, new String[] { f[2] });
                stock.lotSize = Integer.parseInt(f[3]);
                stock.spreadType = Byte.parseByte(f[4]);
                contracts.put(stock.id, stock);
            }
        }
    }

    /**
     * Listens on the loopback address: channel 1 on standardPort, channel 2 on futuresPort; the
     * prices start from stubs/contracts.txt.
     */
    public static QuoteStreamer start(int standardPort, int futuresPort) throws IOException {
        final QuoteStreamer streamer = new QuoteStreamer();
        streamer.listen((byte) 1, standardPort);
        streamer.listen((byte) 2, futuresPort);
        streamer.ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int tick = 1; true; tick++) {
                        Thread.sleep(TICK_MS);
                        streamer.tick(tick);
                    }
                } catch (InterruptedException e) {
                    // closed
                }
            }
        }, "streamer-ticker");
        streamer.ticker.setDaemon(true);
        streamer.ticker.start();
        return streamer;
    }

    /** The current last price of a contract (for tests to compare with what the app shows). */
    public synchronized float price(int id) {
        return contracts.get(id).price;
    }

    /** The keys under which connections get price pages of the contract. */
    public synchronized Set<Byte> pageSubscribers(int id) {
        Set<Byte> keys = new HashSet<Byte>();
        for (Connection connection : connections) {
            for (Map.Entry<Byte, Set<Integer>> subscriber : connection.pages.entrySet()) {
                if (subscriber.getValue().contains(id)) {
                    keys.add(subscriber.getKey());
                }
            }
        }
        return keys;
    }

    /**
     * A new trading day: each previous close becomes the last price and volumes restart. Every
     * key with a page subscription gets a market reset, then the new previous close of each
     * contract it watches.
     */
    public synchronized void resetMarket() {
        for (Contract contract : contracts.values()) {
            contract.previousClose = contract.price;
            contract.volume = 0;
        }
        for (Connection connection : connections) {
            for (Map.Entry<Byte, Set<Integer>> subscriber : connection.pages.entrySet()) {
                connection.send(frame(7, subscriber.getKey().byteValue()));
                for (Integer id : subscriber.getValue()) {
                    connection.send(summary(subscriber.getKey().byteValue(), contracts.get(id)));
                }
            }
        }
    }

    public synchronized void close() {
        if (ticker != null) {
            ticker.interrupt();
        }
        for (ServerSocket server : servers) {
            closeQuietly(server);
        }
        for (Connection connection : connections) {
            closeQuietly(connection.socket);
        }
        connections.clear();
        standardUsers.clear();
    }

    private void listen(final byte channel, int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        // A restarted streamer binds the same port while old connections are in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Connection connection = new Connection(channel, server.accept());
                        synchronized (QuoteStreamer.this) {
                            connections.add(connection);
                        }
                        Thread reader = new Thread(connection, "streamer-" + channel);
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "streamer-accept-" + channel);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private synchronized void loggedIn(Connection connection) {
        if (connection.channel != 1) {
            return;
        }
        Connection earlier = standardUsers.put(connection.user, connection);
        // The app handles a kick on the standard session only (it then closes both sessions).
        if (earlier != null && earlier != connection) {
            earlier.send(session((byte) 1, (byte) 4, 0, "User " + connection.user + " logged in elsewhere"));
        }
    }

    /** Moves every price one step, then sends the subscribed pages and, now and then, heartbeats. */
    private synchronized void tick(int tick) {
        for (Contract contract : contracts.values()) {
            contract.move();
        }
        for (Connection connection : connections) {
            for (Map.Entry<Byte, Set<Integer>> subscriber : connection.pages.entrySet()) {
                for (Integer id : subscriber.getValue()) {
                    connection.send(page(subscriber.getKey().byteValue(), contracts.get(id), true));
                }
            }
            for (Map.Entry<Byte, HashMap<Byte, Set<Integer>>> queue : connection.queues.entrySet()) {
                for (Map.Entry<Byte, Set<Integer>> subscriber : queue.getValue().entrySet()) {
                    for (Integer id : subscriber.getValue()) {
                        connection.send(queue(subscriber.getKey().byteValue(), contracts.get(id), queue.getKey().byteValue() == 3, true));
                    }
                }
            }
            if (tick % HEARTBEAT_TICKS == 0 && connection.user != null) {
                connection.send(frame(8));
            }
        }
    }

    /** A subscription (kind 2) or its cancel (kind 3) for a contract of this connection's channel. */
    private synchronized void subscription(Connection connection, boolean subscribe, byte key, byte topic, int id) {
        Contract contract = contracts.get(id);
        if (topic == 5 && subscribe) {
            boolean known = contract != null && contract.lotSize > 0;
            connection.send(known ? message(10, key, 0, 1, id, contract.names[0]) : message(10, key, 1, 0));
        }
        if (contract == null || contract.channel != connection.channel) {
            return;
        }
        if ((topic == 3 || topic == 4) && contract.lotSize > 0) {
            Set<Integer> ids = connection.queues.computeIfAbsent(topic, t -> new HashMap<Byte, Set<Integer>>())
                    .computeIfAbsent(key, k -> new HashSet<Integer>());
            if (subscribe) {
                ids.add(id);
                connection.send(queue(key, contract, topic == 3, false));
            } else {
                ids.remove(id);
            }
        } else if (topic == 6 && subscribe && contract.lotSize > 0) {
            connection.send(message(11, key, id, contract.lotSize, contract.spreadType));
        } else if (topic == 2 && subscribe) {
            connection.send(summary(key, contract));
        } else if (topic == 1 && subscribe) {
            Set<Integer> ids = connection.pages.get(key);
            if (ids == null) {
                ids = new HashSet<Integer>();
                connection.pages.put(key, ids);
            }
            ids.add(id);
            connection.send(page(key, contract, false));
        } else if (topic == 1 && connection.pages.containsKey(key)) {
            connection.pages.get(key).remove(id);
            if (connection.pages.get(key).isEmpty()) {
                connection.pages.remove(key);
            }
        }
    }

    private synchronized byte[] contractList() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(4);
            out.writeInt((int) contracts.values().stream().filter(contract -> contract.lotSize == 0).count());
            for (Contract contract : contracts.values()) {
                if (contract.lotSize == 0) {
                    out.writeUTF(contract.code);
                    out.writeInt(contract.id);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private synchronized byte[] indexList() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(9);
            out.writeInt((int) contracts.values().stream().filter(contract -> contract.names != null && contract.lotSize == 0).count());
            for (Contract contract : contracts.values()) {
                if (contract.names != null && contract.lotSize == 0) {
                    out.writeInt(contract.id);
                    out.writeUTF(contract.code);
                    out.writeUTF(contract.names[0]);
                    out.writeUTF(contract.names[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private synchronized void closed(Connection connection) {
        connections.remove(connection);
        if (connection.user != null && standardUsers.get(connection.user) == connection) {
            standardUsers.remove(connection.user);
        }
    }

    private static byte[] session(byte type, byte operation, int status, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(1);
            out.writeByte(type);
            out.writeByte(operation);
            out.writeInt(status);
            out.writeUTF(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] page(byte key, Contract contract, boolean update) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(5);
            out.writeByte(key);
            out.writeInt(contract.id);
            out.writeFloat(contract.price);
            out.writeLong(contract.volume);
            out.writeBoolean(update);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] summary(byte key, Contract contract) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(6);
            out.writeByte(key);
            out.writeInt(contract.id);
            out.writeFloat(contract.previousClose);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A frame of only a kind and byte fields. */
    /** The queue price: the bid one step below the last price, the ask at it. */
    private static byte[] queue(byte key, Contract contract, boolean bid, boolean update) {
        return message(12, key, contract.id, bid ? contract.price - contract.step : contract.price, update, bid, 1f);
    }

    /** A frame of a kind and fields of Byte, Integer, Float, Boolean or String. */
    private static byte[] message(int kind, Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(kind);
            for (Object field : fields) {
                if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Float) {
                    out.writeFloat((Float) field);
                } else if (field instanceof Boolean) {
                    out.writeBoolean((Boolean) field);
                } else {
                    out.writeUTF((String) field);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] frame(int... fields) {
        byte[] body = new byte[fields.length];
        for (int i = 0; i < fields.length; i++) {
            body[i] = (byte) fields[i];
        }
        return body;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static final class Contract {
        final String code;
        final int id;
        final byte channel;
        final float step;
        /** Name and detail of an index, the name of a stock, or null. */
        final String[] names;
        /** Lot size and spread type of a stock; 0 for the others. */
        int lotSize = 0;
        byte spreadType = 0;
        float previousClose;
        float price;
        long volume;
        int moves = 0;

        Contract(String code, int id, byte channel, float previousClose, float price, float step, long volume, String[] names) {
            this.code = code;
            this.names = names;
            this.id = id;
            this.channel = channel;
            this.previousClose = previousClose;
            this.price = price;
            this.step = step;
            this.volume = volume;
        }

        /** Four steps up, four steps down. */
        void move() {
            price += (moves++ / 4) % 2 == 0 ? step : -step;
            volume += 1000;
        }
    }

    private final class Connection implements Runnable {
        final byte channel;
        final Socket socket;
        final DataOutputStream out;
        /** Set once the login is accepted. */
        volatile String user = null;
        /** Page subscriptions: key → contract ids (guarded by the streamer). */
        final HashMap<Byte, Set<Integer>> pages = new HashMap<Byte, Set<Integer>>();
        /** Queue subscriptions: topic (3 bid, 4 ask) → key → stock ids. */
        final HashMap<Byte, HashMap<Byte, Set<Integer>>> queues = new HashMap<Byte, HashMap<Byte, Set<Integer>>>();

        Connection(byte channel, Socket socket) throws IOException {
            this.channel = channel;
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
                    byte kind = body.readByte();
                    if (kind == 1) {
                        login(body.readByte(), body.readInt(), body.readUTF(), body.readUTF());
                    } else if ((kind == 2 || kind == 3) && user != null) {
                        subscription(this, kind == 2, body.readByte(), body.readByte(), body.readInt());
                    } else if (kind == 4 && user != null) {
                        send(contractList());
                        send(indexList());
                    }
                }
            } catch (IOException e) {
                // the app closed the session, or the login was refused
            } finally {
                closeQuietly(socket);
                closed(this);
            }
        }

        /** Pending first, then accepted; a refused login is closed after the pending reply. */
        private void login(byte loginChannel, int brokerId, String userId, String ticket) throws IOException {
            send(session(channel, (byte) 1, 0, ""));
            if (loginChannel != channel || user != null || !userId.equals(Users.ticketUser(ticket))) {
                throw new IOException("login refused");
            }
            user = userId;
            send(session(channel, (byte) 1, 1, "User " + userId + " logged in to streamer " + channel));
            loggedIn(this);
        }

        synchronized void send(byte[] body) {
            try {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }
}
