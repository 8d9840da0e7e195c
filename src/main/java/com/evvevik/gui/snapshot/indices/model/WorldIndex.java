package com.evvevik.gui.snapshot.indices.model;

/**
 * One world index: its names (default and the three language variants) and its last, change and
 * percent change as shown. From an "index=" line default|name 1|name 2|name 3|last|change|percent.
 */
public final class WorldIndex {
    private final String[] fields;

    public WorldIndex(String line) {
        fields = line.split("\\|", -1);
    }

    public String getDefaultName() {
        return fields[0];
    }

    public String getNameType1() {
        return fields[1];
    }

    public String getNameType2() {
        return fields[2];
    }

    public String getNameType3() {
        return fields[3];
    }

    public String getLast() {
        return fields[4];
    }

    public String getChange() {
        return fields[5];
    }

    public String getPctChange() {
        return fields[6];
    }
}
