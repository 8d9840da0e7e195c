package com.evvevik.gui.streamer.indices.task;

import com.evvevik.gui.event.UiEvent;
import com.evvevik.gui.notification.NotificationHandler;
import com.evvevik.gui.snapshot.indices.task.WorldIndicesTask;
import com.evvevik.gui.streamer.indices.handler.WorldIndexHandler;

/**
 * The streaming indices page's load of the world indices: the same answer as the snapshot page's,
 * with UiEvent 10001 for a failed load.
 */
public class WorldIndexTask extends WorldIndicesTask {

    public WorldIndexTask(WorldIndexHandler handler, NotificationHandler notification) {
        super(handler, notification);
    }

    @Override
    protected Object failure() {
        return new UiEvent(10001);
    }

    public void stop() {
        cancel();
    }
}
