/*
 * A lazily created singleton that holds one IndexCatalog. Getter and setter are synchronized on
 * the instance, so a catalog set on one thread is seen by another; it is null until set.
 */
package com.evvevik.market.manager;

import com.evvevik.market.quotes.IndexCatalog;

/**
 * Holds the index catalog that QuoteRequester.init loads from the snapshot service.
 */
public final class IndexCatalogManager {
    private static IndexCatalogManager instance = null;
    private IndexCatalog indexCatalog = null;

    public static synchronized IndexCatalogManager getInstance() {
        if (instance == null) {
            instance = new IndexCatalogManager();
        }
        return instance;
    }

    public synchronized IndexCatalog getIndexCatalog() {
        return indexCatalog;
    }

    public synchronized void setIndexCatalog(IndexCatalog indexCatalog) {
        this.indexCatalog = indexCatalog;
    }
}
