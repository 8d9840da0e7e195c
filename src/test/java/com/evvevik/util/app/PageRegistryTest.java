/*
 * Checks how PageRegistry.openPage starts the activity registered for a page id. Called from
 * another thread, it posts the start to the main looper. Called with the application, its intent
 * carries FLAG_ACTIVITY_NEW_TASK; called with an activity, it carries no flags.
 */
package com.evvevik.util.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvevik.mtrader.gui.more.activity.MorePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageRegistryTest {

    @Test
    public void aPageOpenedOffTheMainThreadStartsOnItAndOutsideAnActivityInANewTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication started = shadowOf(app);
        PageRegistry.getInstance().registerPage((short) 990, MorePageActivity.class);
        Thread reader = new Thread(() -> PageRegistry.getInstance().openPage(app, (short) 990));
        reader.start();
        reader.join();
        // Nothing has started yet because the start is waiting on the main looper.
        assertNull(started.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started.getNextStartedActivity();
        assertEquals(MorePageActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal NEW_TASK exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        PageRegistry.getInstance().openPage(Robolectric.buildActivity(Activity.class).setup().get(), (short) 990);
        // Called from the test's main thread with an activity, the page starts without idling the
        // looper and with flags 0.
        assertEquals(0, started.getNextStartedActivity().getFlags());
    }
}
