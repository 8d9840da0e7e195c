package com.evvevik.centaline.main.util;

import android.content.Context;

import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;

/**
 * Start-up hook: makes the shared utility singletons before any page uses them.
 */
public final class UtilInitializer {

    public static void init(Context context) {
        GlobalStore.getInstance();
        PageRegistry.getInstance();
    }
}
