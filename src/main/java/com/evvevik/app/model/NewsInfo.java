/*
 * Data holder filled from a parsed news response; MarketDataManager copies its fields into
 * LogManager and turns each source ID into a feature flag.
 */
package com.evvevik.app.model;

import java.util.ArrayList;

public final class NewsInfo {

    private boolean enabled = false;

    /**
     * -1 marks a code that was never set.
     */
    private int code = -1;
    private String user = null;
    private String token = null;
    private ArrayList<String> sourceIds = null;
    private String sourceName = null;

    /**
     * sourceIds starts as an empty list, so size() works before any setter runs, but setSourceIds
     * can replace it with null.
     */
    public NewsInfo() {
        sourceIds = new ArrayList<String>();
    }
    
    public boolean isEnabled() {
    	return enabled;
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object.
     */
    public ArrayList<String> getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(ArrayList<String> sourceIds) {
        this.sourceIds = sourceIds;
    }

    public String getSourceName() {
    	return sourceName;
    }
    
    public void setSourceName(String sourceName) {
    	this.sourceName = sourceName;
    }
}
