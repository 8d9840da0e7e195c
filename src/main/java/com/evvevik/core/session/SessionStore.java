package com.evvevik.core.session;

/**
 * Login and session values of the middleware connection, stored by ServerConnection and read by
 * the pages.
 */
public final class SessionStore {
    private static SessionStore instance = null;
    private String loginId = null;
    private String sessionId = null;
    private String logonStatus = null;
    private String clientId = null;
    private String accountId = null;
    private String handshakeKey = null;
    private String loginName = null;
    private String tradingDate = null;
    private long userId = -1;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /**
     * Takes a new id for the next login request.
     */
    public synchronized void refreshLoginId() {
        loginId = String.valueOf(System.currentTimeMillis());
    }

    public synchronized String getLoginId() {
        return loginId;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized String getLogonStatus() {
        return logonStatus;
    }

    public synchronized void setLogonStatus(String logonStatus) {
        this.logonStatus = logonStatus;
    }

    public synchronized String getClientId() {
        return clientId;
    }

    public synchronized void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void setHandshakeKey(String handshakeKey) {
        this.handshakeKey = handshakeKey;
    }

    public synchronized void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The trading date (yyyyMMddHHmmss) the server answers the first order-book start with.
     */
    public synchronized String getTradingDate() {
        return tradingDate;
    }

    public synchronized void setTradingDate(String tradingDate) {
        this.tradingDate = tradingDate;
    }

    /**
     * The name the account pages show for the account: the login name.
     */
    public synchronized String getDisplayName() {
        return loginName;
    }

    public synchronized String getLoginName() {
        return loginName;
    }

    public synchronized void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
