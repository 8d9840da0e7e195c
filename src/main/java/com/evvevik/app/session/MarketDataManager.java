/*
 * Runs a session fetch as a chain of background requests: fetchData starts a token request,
 * onResponse builds an authenticated news request, and onNews stores the result and decides
 * between success and failure. Outcomes reach registered ConnectionListeners as Messages posted to
 * a CallbackHandler, which delivers them on its Looper thread. packageName carries state from
 * fetchData to onResponse, and source IDs from the news result become FeatureFlags entries that
 * the success check then reads.
 */
package com.evvevik.app.session;

import android.os.Message;
import android.util.Log;

import com.evvevik.app.callbacks.ConnectionListener;
import com.evvevik.app.callbacks.ResponseListener;
import com.evvevik.app.callbacks.ResultListener;
import com.evvevik.app.callbacks.StatusListener;
import com.evvevik.app.callbacks.StockListListener;
import com.evvevik.app.config.UrlConfig;
import com.evvevik.app.handlers.CallbackHandler;
import com.evvevik.app.handlers.EmptyHandler;
import com.evvevik.core.session.LogManager;
import com.evvevik.app.model.NewsInfo;
import com.evvevik.app.model.ResponseInfo;
import com.evvevik.app.network.parsers.NewsButtonParser;
import com.evvevik.app.network.parsers.NewsInfoParser;
import com.evvevik.app.network.parsers.ResponseInfoParser;
import com.evvevik.app.network.requests.NewsButtonRequestTask;
import com.evvevik.app.network.requests.NewsInfoRequestTask;
import com.evvevik.app.network.requests.ResponseInfoRequestTask;
import com.evvevik.app.stock.StockInfo;
import com.evvevik.app.tasks.SessionTask;
import com.evvevik.sso2.listener.NewsSourcesReceivedSignalListener;
import com.evvevik.util.digest.DigestUtil;
import com.evvevik.util.text.transform.TextTransformer;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class MarketDataManager implements ResponseListener, StatusListener, ResultListener, StockListListener {

    private static MarketDataManager instance = null;

    /**
     * Empty until fetchData sets it; onResponse reads it again, so fetchData must run first.
     */
    private String packageName = "";

    /**
     * Keyed by the caller's byte; registering with a key already in use replaces the earlier
     * listener.
     */
    private ConcurrentHashMap<Byte, ConnectionListener> listeners = null;
    private CallbackHandler listenerHandler = null;
    private ConcurrentHashMap<Byte, NewsSourcesReceivedSignalListener> newsListeners = null;
    private EmptyHandler newsHandler = null;

    /**
     * Handlers built with the no-argument constructor bind to the current thread's Looper, so the
     * first getInstance call must come from a thread that has one, such as the main thread, or
     * construction throws.
     */
    public MarketDataManager() {
        listeners = new ConcurrentHashMap<Byte, ConnectionListener>();
        listenerHandler = new CallbackHandler();
        newsListeners = new ConcurrentHashMap<Byte, NewsSourcesReceivedSignalListener>();
        newsHandler = new EmptyHandler();
    }

    public static MarketDataManager getInstance() {
        if (instance == null) {
            instance = new MarketDataManager();
        }
        return instance;
    }

    /**
     * Synchronized on the same monitor as the notify methods, so listeners cannot change while a
     * notification loop is running.
     */
    public final synchronized void addListener(Byte userData, ConnectionListener listener) {
        listeners.put(userData, listener);
    }

    public final synchronized void removeListener(Byte userData) {
        listeners.remove(userData);
    }

    /**
     * Returns before the request completes. The package name is kept for the authentication URL
     * built in onResponse.
     */
    public final void fetchData(String sessionId, String packageName) throws Exception {
        this.packageName = packageName;

        URL urlInfo = new URL(UrlConfig.TOKEN_URL + "&b=126&u=" + sessionId + "&a=" + this.packageName);
        // The request runs on a new thread and this method returns at once; a malformed URL throws
        // to the caller before any thread starts.
        new Thread(new ResponseInfoRequestTask(UrlConfig.CONNECTION_SETTING, urlInfo, new ResponseInfoParser(), this)).start();
    }

    @Override
    public final void onResponse(ResponseInfo info) {
        try {
            int code = info.getCode();
            String user = info.getUser();
            String text = TextTransformer.transform(info.getToken());
            // ep is the transformed token with extra's length cut from the front and the lengths
            // of code's digits plus user cut from the end; e.g. a 20-char text, a 3-char extra,
            // code 42 and a 4-char user give substring(3, 14).
            String ep = text.substring(info.getExtra().length(), text.length() - String.valueOf(code).length() - user.length());

            URL urlInfo = new URL(UrlConfig.AUTH_URL + "&b=" + code + "&u=" + user + "&et=" + info.getExtra() + "&ep="
                    + DigestUtil.digest("EX" + info.getExtra() + "AM" + ep + "PLE") + "&a=" + packageName);

            new Thread(new NewsInfoRequestTask(UrlConfig.CONNECTION_SETTING, urlInfo, new NewsInfoParser(), this)).start();
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(-1);
        }
    }

    @Override
    public final void onNews(NewsInfo info) {
        // Must run before the check below, because the source IDs it adds to FeatureFlags are what
        // isChinaDiscountEnabled reads.
        updateNewsInfo(info);

        if (FeatureFlags.getInstance().isChinaDiscountEnabled()) {
            if (FeatureFlags.getInstance().getFlags().contains("MT_NEWS_BUTTON")) {
                // Exceptions from this optional request are dropped, so success is still reported.
                try {
                    URL url = new URL(UrlConfig.NEWS_BUTTON_URL + "b=" + info.getCode() + "&u=" + info.getUser());
                    new Thread(new NewsButtonRequestTask(url, new NewsButtonParser(), this)).start();
                } catch (Exception e) {
                }
            }

            notifySuccess();

            new Thread(new SessionTask(this)).start();
        } else {
            // The nonzero code reaches listeners as onFailure.
            notifyResult(900401);
        }
    }

    @Override
    public final void onError(int status) {
        // Passed on unchanged; a status of 0 would reach listeners as onSuccess.
        notifyResult(status);
    }

    @Override
    public final void onMessage(String message) {
        Log.i(this.getClass().getName(), "Received CAS HeartBeat: " + message);
    }

    @Override
    public final void onCode(int code) {
        // Sent as a heartbeat-type message, which CallbackHandler receives without calling any
        // listener.
        notifyStatus(code);
    }

    @Override
    public final void onStockList(ArrayList<StockInfo> stockList) {
        LogManager.getInstance().setStockList(stockList);
        LogManager.getInstance().refreshStockList();

        // Notifies the news source listeners
        notifyNewsSources();
    }

    /**
     * Copies the result into LogManager and adds each source ID as a flag; addFlag skips
     * duplicates, and nothing here clears earlier flags, so they build up across fetches.
     */
    private synchronized void updateNewsInfo(NewsInfo info) {
        LogManager.getInstance().setCode(info.getCode());
        LogManager.getInstance().setEnabled(info.isEnabled());

        LogManager.getInstance().setUser(info.getUser());

        LogManager.getInstance().setToken(info.getToken());
        LogManager.getInstance().setSourceName(info.getSourceName());
        int size = info.getSourceIds().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                FeatureFlags.getInstance().addFlag(info.getSourceIds().get(i));
            }
        }
    }

    private synchronized void notifyStatus(int code) {
        if (listeners.size() > 0) {
            for (Byte userData : listeners.keySet()) {
                // One message per listener, since each message carries only one listener.
                Message message = Message.obtain();
                // The array order and the boxed types, Integer for code and Byte for the type
                // constant, must match the indices and casts in CallbackHandler.
                message.obj = new Object[] { listeners.get(userData), code, ConnectionListener.CALLBACK_FEEDBACK_HEARTBEAT_CODE };
                listenerHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same as notifyResult(0).
     */
    private synchronized void notifySuccess() {
        if (listeners.size() > 0) {
            for (Byte userData : listeners.keySet()) {
                Message message = Message.obtain();
                message.obj = new Object[] { listeners.get(userData), 0, ConnectionListener.CALLBACK_FEEDBACK_FETCH_DATA };
                listenerHandler.sendMessage(message);
            }
        }
    }

    private synchronized void notifyResult(int code) {
        if (listeners.size() > 0) {
            for (Byte userData : listeners.keySet()) {
                Message message = Message.obtain();
                message.obj = new Object[] { listeners.get(userData), code, ConnectionListener.CALLBACK_FEEDBACK_FETCH_DATA };
                listenerHandler.sendMessage(message);
            }
        }
    }

    private synchronized void notifyNewsSources() {
        if (newsListeners.size() > 0) {
            for (Byte userData : newsListeners.keySet()) {
                Message message = Message.obtain();
                // EmptyHandler discards these messages, so no news-source listener method is
                // called from here.
                message.obj = newsListeners.get(userData);
                newsHandler.sendMessage(message);
            }
        }
    }

}
