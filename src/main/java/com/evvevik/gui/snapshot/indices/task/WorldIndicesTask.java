package com.evvevik.gui.snapshot.indices.task;

import android.os.Handler;

import com.evvevik.gui.event.StatusEvent;
import com.evvevik.gui.snapshot.indices.listener.DataListener;
import com.evvevik.gui.snapshot.indices.model.WorldIndicesResponse;
import com.evvevik.gui.status.StatusListener;
import com.evvevik.quote.manager.QuoteRequester;

import java.io.IOException;

/**
 * Loads the world indices from the snapshot service and hands them to the data listener; a
 * failed load sends StatusEvent 10001. A cancelled task hands on nothing.
 */
public class WorldIndicesTask implements Runnable {
    private final Handler dataListener;
    private final Handler statusListener;
    private volatile boolean cancelled = false;

    public WorldIndicesTask(DataListener dataListener, StatusListener statusListener) {
        this((Handler) dataListener, (Handler) statusListener);
    }

    protected WorldIndicesTask(Handler dataListener, Handler statusListener) {
        this.dataListener = dataListener;
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = new WorldIndicesResponse(QuoteRequester.fetch("WorldIndex"));
        } catch (IOException e) {
            result = null;
        }
        if (!cancelled) {
            if (result == null) {
                statusListener.obtainMessage(0, failure()).sendToTarget();
            } else {
                dataListener.obtainMessage(0, result).sendToTarget();
            }
        }
    }

    /**
     * The event of a failed load.
     */
    protected Object failure() {
        return new StatusEvent(10001);
    }

    public void cancel() {
        cancelled = true;
    }
}
