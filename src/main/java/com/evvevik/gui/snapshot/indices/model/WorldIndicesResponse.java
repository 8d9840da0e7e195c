/*
 * Sorts pre-split key/value lines: "time" sets the update time, each "index" line adds a
 * WorldIndex in order, and other keys are ignored.
 */
package com.evvevik.gui.snapshot.indices.model;

import java.util.ArrayList;

/**
 * The world indices answer: its "time=" line and one "index=" line a world index.
 */
public final class WorldIndicesResponse {
    private final ArrayList<WorldIndex> indices = new ArrayList<WorldIndex>();
    private String updateTime = null;

    public WorldIndicesResponse(ArrayList<String[]> lines) {
        for (String[] line : lines) {
            if ("time".equals(line[0])) {
                // A later time line overrides an earlier one; with none, the time stays null.
                updateTime = line[1];
            } else if ("index".equals(line[0])) {
                indices.add(new WorldIndex(line[1]));
            }
        }
    }

    public ArrayList<WorldIndex> getIndices() {
        return indices;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
