/*
 * Shows a loading screen that moves on to page 3 after a delay and ends the whole process when it
 * is destroyed. Each onStart sets the layout and starts a thread running LoadingTimerTask. That
 * task sleeps and then messages a LoadingHandler built here on the UI thread, whose handleMessage
 * calls openNextPage. The page registers itself in PageRegistry as page 2 on resume. closePage
 * unregisters it, finishes it and sets finishRequested, so a later onRestart finishes it again.
 */
package com.evvevik.centaline.gui.loading.activity;

import android.os.Bundle;
import android.os.Process;

import com.evvevik.centaline.gui.loading.handler.LoadingHandler;
import com.evvevik.centaline.gui.loading.timer.LoadingTimerTask;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.view.ViewCleaner;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.listener.ProgressListener;

public class LoadingPageActivity extends MTActivity implements ProgressListener {
    private boolean finishRequested;

    public LoadingPageActivity() {
        super((short) 2);
        this.finishRequested = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (this.finishRequested) {
            finish();
        }
    }

    @Override
    public void onStart() {
        setContentView(LoadingPageResources.LayoutRes.loadingPageLayout);
        // A new timer thread starts on every onStart, so each return to the visible state
        // schedules one more openNextPage call.
        new Thread(new LoadingTimerTask(new LoadingHandler(this))).start();
        super.onStart();
    }

    @Override
    public void onResume() {
        PageRegistry.getInstance().register(Short.valueOf((short) 2), this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected final void onPageReleased() {
    }

    @Override
    public final void closePage() {
        PageRegistry.getInstance().unregister(Short.valueOf((short) 2));
        this.finishRequested = true;
        finish();
    }

    @Override
    protected final void onPageCreated() {
    }

    @Override
    protected final void onPageShown() {
    }

    @Override
    protected final void onPageHidden() {
    }

    @Override
    public void onStop() {
        try {
            // A failure while releasing views is ignored so that the gc request and super.onStop
            // still run.
            ViewCleaner.releaseViews(findViewById(LoadingPageResources.IdRes.loadingPageRoot));
        } catch (Exception e) {
        }
        System.gc();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Terminates the whole process once the loading page is destroyed
        Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
    }

    public final void openNextPage() {
        // Page 3 is the id that LoginPageActivity registers itself under in its onResume.
        PageRegistry.getInstance().openPage(this, Short.valueOf((short) 3));
    }
}
