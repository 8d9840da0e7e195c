package com.evvevik.gui.effect;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;

/**
 * Flashes a view's background in a colour for a moment, to show that its value changed.
 */
public final class FlashAnimator {
    private static final long DURATION_MS = 400;
    /** Used when the caller passes colour 0. */
    private static final int DEFAULT_COLOR = 0x80FFD700;
    private static FlashAnimator instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The views flashing now, each with the task that puts its own background back. */
    private final HashMap<View, Runnable> pending = new HashMap<View, Runnable>();

    public static synchronized FlashAnimator getInstance() {
        if (instance == null) {
            instance = new FlashAnimator();
        }
        return instance;
    }

    /**
     * Call on the main thread. A flash of a view that is still flashing restarts the flash and
     * keeps the view's own background.
     */
    public void flash(final View view, int color) {
        Runnable restore = pending.get(view);
        if (restore == null) {
            final Drawable background = view.getBackground();
            restore = new Runnable() {
                @Override
                public void run() {
                    pending.remove(view);
                    view.setBackground(background);
                }
            };
            pending.put(view, restore);
        } else {
            handler.removeCallbacks(restore);
        }
        view.setBackgroundColor(color != 0 ? color : DEFAULT_COLOR);
        handler.postDelayed(restore, DURATION_MS);
    }
}
