package com.evvevik.market.quotes;

import java.util.ArrayList;

/**
 * Holds world index entries. title is not part of the text output.
 */
public final class WorldIndexList {
    private ArrayList<WorldIndex> items = new ArrayList<WorldIndex>();
    private String title = null;

    /**
     * Overrides method from base class to provide a text representation of this object.
     * 
     * @return a text representation of this object
     */
    @Override
    public final String toString() {
        String text = "World Index List\n";
        for (WorldIndex item : items) {
            text += item.toString() + "\n";
        }
        return text;
    }

    // ===================
    // Inner classes
    // ===================
    /**
     * Inner Java Bean class to store a world index info.
     * 
     */
    public final class WorldIndex {
        private String code = null;
        private String name = null;
        private String region = null;
        private String category = null;
        private String type = null;
        private float last;
        private float change;
        private float changePercent;
        private float open;
        private float high;
        private float low;
        private long volume;

        @Override
        public final String toString() {
            // One line per index: identity fields separated by '|', then a tab, then open, high,
            // low, last, change, percent change and volume with their labels run together.
            return "[" + code + "] " + name + "|" + region + "|" + category + "|" + type + "\tO:" + open + "H:" + high
                    + "L:" + low + "C:" + last + "Chg:" + change + "(" + changePercent + ")V:" + volume;
        }
    }
}
