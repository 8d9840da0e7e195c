/*
 * Keeps only the pre-split lines keyed "index", splitting each value on | into an Index whose
 * getters read or parse those fields on every call.
 */
package com.evvevik.market.quotes;

import java.util.ArrayList;

/**
 * The local indices the snapshot service quotes, each "index=" line id|code|name|flag.
 */
public final class IndexCatalog {
    private final ArrayList<Index> indices = new ArrayList<Index>();

    public IndexCatalog(ArrayList<String[]> lines) {
        for (String[] line : lines) {
            if ("index".equals(line[0])) {
                // Limit -1 keeps trailing empty fields: "7|A|B|" gives four fields, the flag
                // empty, and getFlag then throws NumberFormatException.
                indices.add(new Index(line[1].split("\\|", -1)));
            }
        }
    }

    public ArrayList<Index> getIndices() {
        return indices;
    }

    public static class Index {
        private final String[] fields;

        Index(String[] fields) {
            this.fields = fields;
        }

        public int getId() {
            // Parsed on each call; a non-numeric id throws NumberFormatException.
            return Integer.parseInt(fields[0]);
        }

        public String getCode() {
            return fields[1];
        }

        public String getName() {
            return fields[2];
        }

        public int getFlag() {
            return Integer.parseInt(fields[3]);
        }
    }
}
