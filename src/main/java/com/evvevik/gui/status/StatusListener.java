package com.evvevik.gui.status;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;

/**
 * Hands a StatusEvent sent from a background task to the page, on the main thread.
 */
public class StatusListener extends Handler {
    private final SnapshotIndicesPageActivity page;

    public StatusListener(SnapshotIndicesPageActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        page.onEvent(message.obj);
    }
}
