package com.evvevik.gui.streamer.indices.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;

/**
 * Hands the world indices a background task loaded to the page, on the main thread.
 */
public class WorldIndexHandler extends Handler {
    private final StreamingIndicesPageActivity page;

    public WorldIndexHandler(StreamingIndicesPageActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        page.showWorldIndices(message.obj);
    }
}
