package com.evvevik.gui.snapshot.indices.task;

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
    private final DataListener dataListener;
    private final StatusListener statusListener;
    private volatile boolean cancelled = false;

    public WorldIndicesTask(DataListener dataListener, StatusListener statusListener) {
        this.dataListener = dataListener;
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = new WorldIndicesResponse(QuoteRequester.fetch("WorldIndex"));
        } catch (IOException e) {
            result = new StatusEvent(10001);
        }
        if (!cancelled) {
            (result instanceof StatusEvent ? statusListener : dataListener).obtainMessage(0, result).sendToTarget();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
