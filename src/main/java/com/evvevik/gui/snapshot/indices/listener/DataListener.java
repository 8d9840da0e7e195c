package com.evvevik.gui.snapshot.indices.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;

/**
 * Hands the world indices a background task loaded to the page, on the main thread.
 */
public class DataListener extends Handler {
    private final SnapshotIndicesPageActivity page;

    public DataListener(SnapshotIndicesPageActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        page.onWorldIndicesLoaded(message.obj);
    }
}
