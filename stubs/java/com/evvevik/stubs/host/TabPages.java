package com.evvevik.stubs.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Android's start of a tab host's pages (LocalActivityManager), on Robolectric: the
 * page of the tab shown is started from that tab's intent with the tab activity as its parent,
 * resumed while its tab is current and the tab activity is resumed, paused when another tab is
 * chosen, and stopped and destroyed with the tab activity. RealTabActivity, RealTabHost and
 * RealTabSpec let Android's own TabActivity and TabHost run in place of Robolectric's shadows,
 * which start no tab page.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class TabPages {
    private static final int STOPPED = 0;
    private static final int STARTED = 1;
    private static final int RESUMED = 2;

    @RealObject
    private LocalActivityManager real;
    private final LinkedHashMap<String, ActivityController<? extends Activity>> pages = new LinkedHashMap<String, ActivityController<? extends Activity>>();
    private final HashMap<String, Integer> states = new HashMap<String, Integer>();
    private String currentId = null;
    private boolean resumed = false;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> page = pages.get(id);
        if (page == null) {
            try {
                page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(page.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
            pages.put(id, page);
            states.put(id, Integer.valueOf(STARTED));
            page.create().start().postCreate(null);
        }
        if (!id.equals(currentId)) {
            pause(currentId);
            currentId = id;
            if (resumed) {
                resume(id);
            }
        }
        return page.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : pages.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return pages.containsKey(id) ? pages.get(id).get() : null;
    }

    /**
     * Ignores the saved state in this stub; Android keeps it to restore the tab pages from.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        // Always null in this stub; Android returns a Bundle with each started page's saved state,
        // and null only when there is nothing to save.
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        resume(currentId);
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        pause(currentId);
    }

    @Implementation
    protected void dispatchStop() {
        for (String id : pages.keySet()) {
            stop(id);
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (String id : pages.keySet()) {
            stop(id);
            pages.get(id).destroy();
        }
        pages.clear();
        states.clear();
        currentId = null;
    }

    private void resume(String id) {
        if (id == null || states.get(id).intValue() == RESUMED) {
            return;
        }
        if (states.get(id).intValue() == STOPPED) {
            pages.get(id).restart();
        }
        pages.get(id).resume();
        states.put(id, Integer.valueOf(RESUMED));
    }

    private void pause(String id) {
        if (id != null && states.get(id).intValue() == RESUMED) {
            pages.get(id).pause();
            states.put(id, Integer.valueOf(STARTED));
        }
    }

    private void stop(String id) {
        pause(id);
        if (states.get(id).intValue() == STARTED) {
            pages.get(id).stop();
            states.put(id, Integer.valueOf(STOPPED));
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
