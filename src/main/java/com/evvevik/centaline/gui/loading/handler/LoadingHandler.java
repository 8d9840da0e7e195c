package com.evvevik.centaline.gui.loading.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.centaline.gui.loading.activity.LoadingPageActivity;

public final class LoadingHandler extends Handler {
    private LoadingPageActivity activity = null;

    public LoadingHandler(LoadingPageActivity loadingPageActivity) {
        this.activity = loadingPageActivity;
    }

    /**
     * Any message opens the next page. The payload is not used, so LoadingTimerTask sends an empty
     * message.
     */
    @Override
    public final void handleMessage(Message msg) {
        this.activity.openNextPage();
    }
}
