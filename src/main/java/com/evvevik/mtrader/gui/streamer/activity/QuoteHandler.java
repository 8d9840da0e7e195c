package com.evvevik.mtrader.gui.streamer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvevik.gui.activity.MTTabActivity;

import java.lang.ref.WeakReference;

/**
 * The main tab's handler (HandlerRegistry holds it): runs on the main thread what other threads
 * ask of the main tab. REFRESH_TEXTS sets its texts again.
 */
public final class QuoteHandler extends Handler {
    public static final int REFRESH_TEXTS = 1;
    private final WeakReference<MTTabActivity> activity;

    public QuoteHandler(MTTabActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<MTTabActivity>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        MTTabActivity target = activity.get();
        if (target != null && message.what == REFRESH_TEXTS) {
            target.refreshTexts();
        }
    }
}
