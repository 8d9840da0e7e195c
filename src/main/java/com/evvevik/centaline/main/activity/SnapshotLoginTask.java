/*
 * Runs on its own thread, started from onSuccess for users with the MT_TELETEXT entitlement. It
 * opens the standard connection and, if that connection is up, builds a type 1 streamer login from
 * the LogManager broker id, user id and target, with the target not trimmed. It then hands the
 * request bytes to one more StreamerWriteTask thread on the standard output. When the connection
 * is down, the StatusCache error is thrown and caught inside run, so nothing is sent and no caller
 * is told.
 */
package com.evvevik.centaline.main.activity;

import com.evvevik.core.session.LogManager;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.manager.ConnectionManager;
import com.evvevik.streaming.request.StreamerLoginRequest;
import com.evvevik.trading.cache.StatusCache;
import com.evvevik.streaming.task.StreamerWriteTask;

final class SnapshotLoginTask implements Runnable {
    final LoginPageActivity activity;

    SnapshotLoginTask(LoginPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConnectionManager.getInstance().connectStandard();
        try {
            int brokerId = LogManager.getInstance().getBrokerId();
            String account = LogManager.getInstance().getUserId();
            String tgt = LogManager.getInstance().getTarget();
            if (ConnectionManager.getInstance().isStandardConnected()) {
                StreamerLoginRequest loginRequest = new StreamerLoginRequest((byte) 1, brokerId, account, tgt);
                new Thread(new StreamerWriteTask((byte) 1, ConnectionManager.getInstance().getStandardOutput(), loginRequest.toBytes())).start();
                return;
            }
            throw StatusCache.getError((byte) 2, (byte) 1);
        } catch (StatusException e) {
        }
    }
}
