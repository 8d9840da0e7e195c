package com.evvevik.stubs.trading;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The stand-in trading server's orders, in memory per user, and its check of a new or modified
 * order against the stocks of stubs/quotes.txt (known code, a quantity in whole lots, a price on
 * the stock's spread table unless the type is "O") with the spread tables the app ships. The
 * users' cash summaries and holdings are stubs/accounts.txt. An order is placed with status "New";
 * a cancel makes it "Cancel", and fill (the market, for a test) makes it "Filled".
 */
public final class Orders {
    public static final class Order {
        public final String id;
        public final boolean buy;
        public final String code;
        public String price;
        public String quantity;
        public final String type;
        public final String time;
        public String status = "New";
        public String filledTime = null;

        Order(String id, boolean buy, String code, String price, String quantity, String type) {
            this(id, buy, code, price, quantity, type, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        }

        Order(String id, boolean buy, String code, String price, String quantity, String type, String time) {
            this.id = id;
            this.buy = buy;
            this.code = code;
            this.price = price;
            this.quantity = quantity;
            this.type = type;
            this.time = time;
        }
    }

    /** Lot size and spread type of each stock. */
    private static final HashMap<String, int[]> stocks = new HashMap<String, int[]>();
    /** Upper price and step of each band, by spread type. */
    private static final HashMap<Integer, List<float[]>> spreads = new HashMap<Integer, List<float[]>>();
    private static final HashMap<String, List<Order>> orders = new HashMap<String, List<Order>>();
    /** Summary records and holdings of each user: the fields after the login. */
    private static final HashMap<String, List<String[]>> summaries = new HashMap<String, List<String[]>>();
    private static final HashMap<String, List<String[]>> holdings = new HashMap<String, List<String[]>>();
    private static int nextId = 1;

    static {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "quotes.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                if (f[0].equals("stock")) {
                    stocks.put(f[1], new int[] { Integer.parseInt(f[3]), Integer.parseInt(f[4]) });
                }
            }
            for (String line : Files.readAllLines(Paths.get("stubs", "accounts.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                if (f[0].equals("summary") || f[0].equals("holding")) {
                    (f[0].equals("summary") ? summaries : holdings).computeIfAbsent(f[1], user -> new ArrayList<String[]>())
                            .add(java.util.Arrays.copyOfRange(f, 2, f.length));
                }
            }
            for (String line : Files.readAllLines(Paths.get("src/main/resources/com/evvevik/market/cache/spread_tables.txt"))) {
                if (!line.startsWith("#")) {
                    String[] f = line.split(" ");
                    spreads.computeIfAbsent(Integer.valueOf(f[0]), type -> new ArrayList<float[]>())
                            .add(new float[] { Float.parseFloat(f[1]), Float.parseFloat(f[2]) });
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the order may be placed, else the refusal. */
    static String check(String code, String price, String quantity, String type) {
        int[] stock = stocks.get(code);
        if (stock == null) {
            return "Unknown stock code " + code + ".";
        }
        int qty = Integer.parseInt(quantity);
        if (qty <= 0 || qty % stock[0] != 0) {
            return "The quantity must be a whole number of lots of " + stock[0] + ".";
        }
        if (!"O".equals(type)) {
            double value = Double.parseDouble(price);
            for (float[] band : spreads.get(stock[1])) {
                if (value <= band[0] + 1e-6) {
                    double ticks = value / band[1];
                    return value > 0 && Math.abs(ticks - Math.rint(ticks)) < 1e-4 ? null : "The price " + price + " is not on the spread table.";
                }
            }
            return "The price " + price + " is not on the spread table.";
        }
        return null;
    }

    static synchronized Order place(String login, boolean buy, String code, String price, String quantity, String type) {
        Order order = new Order(String.valueOf(nextId++), buy, code, price, quantity, type);
        orders.computeIfAbsent(login, user -> new ArrayList<Order>()).add(order);
        return order;
    }

    static List<String[]> summaries(String login) {
        return summaries.getOrDefault(login, new ArrayList<String[]>());
    }

    static List<String[]> holdings(String login) {
        return holdings.getOrDefault(login, new ArrayList<String[]>());
    }

    static synchronized Order find(String login, String id) {
        for (Order order : orders.getOrDefault(login, new ArrayList<Order>())) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The market fills the order at its price. */
    public static synchronized void fill(String login, String id) {
        Order order = find(login, id);
        order.status = "Filled";
        order.filledTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** An order placed days ago, for the history of a period. */
    public static synchronized Order placeDaysAgo(String login, int days, boolean buy, String code, String price, String quantity) {
        Order order = new Order(String.valueOf(nextId++), buy, code, price, quantity, "L",
                LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        orders.computeIfAbsent(login, user -> new ArrayList<Order>()).add(order);
        return order;
    }

    /** Drops the user's orders, for a test that starts from none. */
    public static synchronized void clear(String login) {
        orders.remove(login);
    }

    /** The user's orders, oldest first. */
    public static synchronized List<Order> of(String login) {
        return new ArrayList<Order>(orders.getOrDefault(login, new ArrayList<Order>()));
    }
}
