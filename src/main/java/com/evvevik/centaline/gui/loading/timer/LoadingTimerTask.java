/*
 * Runs on a worker thread, waits a fixed 1000 ms, then sends an empty message to the
 * LoadingHandler, which opens the next page. An interrupt cuts the wait short, and the message is
 * still sent.
 */
package com.evvevik.centaline.gui.loading.timer;

import android.os.Message;

import com.evvevik.centaline.gui.loading.handler.LoadingHandler;

public final class LoadingTimerTask implements Runnable {
    private LoadingHandler handler = null;
    private int delayMillis = 0;

    public LoadingTimerTask(LoadingHandler loadingPageHandler) {
        this.handler = loadingPageHandler;
        this.delayMillis = 1000;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (InterruptedException e) {
        }
        this.handler.sendMessage(Message.obtain());
    }
}
