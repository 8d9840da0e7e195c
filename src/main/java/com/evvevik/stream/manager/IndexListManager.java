package com.evvevik.stream.manager;

import com.evvevik.stream.model.IndexItem;

import java.util.ArrayList;

/**
 * The local indices the streamer lists; it sends the list with its contract list.
 */
public final class IndexListManager {
    private static IndexListManager instance = null;
    private volatile ArrayList<IndexItem> indices = null;

    public static synchronized IndexListManager getInstance() {
        if (instance == null) {
            instance = new IndexListManager();
        }
        return instance;
    }

    /**
     * Null until the streamer has sent the list.
     */
    public ArrayList<IndexItem> getIndices() {
        return indices;
    }

    public void setIndices(ArrayList<IndexItem> indices) {
        this.indices = indices;
    }
}
