package com.evvevik.gui.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;

/**
 * Hands a UiEvent sent from a background task to the page, on the main thread.
 */
public class NotificationHandler extends Handler {
    private final StreamingIndicesPageActivity page;

    public NotificationHandler(StreamingIndicesPageActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        page.onEvent(message.obj);
    }
}
