/*
 * Runs on its own thread, started from onSuccess when the user has both the MT_TELETEXT and
 * MT_INDEX_FUTURES entitlements. It opens the futures connection and, if that connection is up,
 * builds a type 2 streamer login from the LogManager broker id, user id and trimmed target. It
 * then hands the request bytes to one more StreamerWriteTask thread on the futures output. When
 * the connection is down, the StatusCache error is thrown and caught inside run, so nothing is
 * sent and no caller is told.
 */
package com.evvevik.centaline.main.activity;

import com.evvevik.core.session.LogManager;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.streaming.request.StreamerLoginRequest;
import com.evvevik.trading.cache.StatusCache;
import com.evvevik.streaming.task.StreamerWriteTask;

final class FuturesLoginTask implements Runnable {
    final LoginPageActivity activity;

    FuturesLoginTask(LoginPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConnectionManager.getInstance().connectFutures();
        try {
            int brokerId = LogManager.getInstance().getBrokerId();
            String account = LogManager.getInstance().getUserId();
            String tgt = LogManager.getInstance().getTarget();
            if (ConnectionManager.getInstance().isFuturesConnected()) {
                StreamerLoginRequest loginRequest = new StreamerLoginRequest((byte) 2, brokerId, account, tgt.trim());
                new Thread(new StreamerWriteTask((byte) 2, ConnectionManager.getInstance().getFuturesOutput(), loginRequest.toBytes())).start();
                return;
            }
            throw StatusCache.getError((byte) 2, (byte) 2);
        } catch (StatusException e) {
        }
    }
}
