/*
 * On first getInstance, reads a class-path resource line by line into a map from spread type to
 * SpreadTable. Blank lines and lines starting with # are skipped; each other line adds one point
 * to its type's table, created and given its type the first time the type appears. A read error
 * leaves the constructor as an IllegalStateException.
 */
package com.evvevik.market.cache;

import com.evvevik.market.quotes.SpreadTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The exchange's spread tables by spread type, read once from the app's spread_tables.txt: lines
 * of type, upper price of a band and the step within it, bands in ascending order.
 */
public final class SpreadTableCache {
    private static SpreadTableCache instance = null;
    private final HashMap<Byte, SpreadTable> spreadTables = new HashMap<Byte, SpreadTable>();

    public static synchronized SpreadTableCache getInstance() {
        if (instance == null) {
            instance = new SpreadTableCache();
        }
        return instance;
    }

    private SpreadTableCache() {
        // The resource name is relative, so it is looked up in this class's package;
        // try-with-resources closes the reader on success and on error.
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(
                SpreadTableCache.class.getResourceAsStream("spread_tables.txt"), StandardCharsets.UTF_8))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Fields are split on single spaces: the line "2 10 0.5" gives type 2 and the
                // point (10, 0.5).
                String[] fields = line.split(" ");
                Byte type = Byte.valueOf(fields[0]);
                if (!spreadTables.containsKey(type)) {
                    spreadTables.put(type, new SpreadTable());
                    spreadTables.get(type).setSpreadType(type.byteValue());
                }
                // addPoint is called in file order, so each table gets its bands in the order the
                // file lists them.
                spreadTables.get(type).addPoint(Float.parseFloat(fields[1]), Float.parseFloat(fields[2]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Byte, SpreadTable> getSpreadTables() {
        return spreadTables;
    }
}
