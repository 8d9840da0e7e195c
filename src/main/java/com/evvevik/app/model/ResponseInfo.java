/*
 * Data holder for the first response of the fetch chain; onResponse reads its code, user, token
 * and extra to build the authentication URL.
 */
package com.evvevik.app.model;

public final class ResponseInfo {

    private boolean enabled = false;

    /**
     * -1 marks a code that was never set.
     */
    private int code = -1;
    private String user = null;
    private String token = null;
    /**
     * onResponse uses the length of extra as the number of leading characters to strip from the
     * transformed token, so it must not be null there.
     */
    private String extra = null;
    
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extraValue) {
        this.extra = extraValue;
    }

}
