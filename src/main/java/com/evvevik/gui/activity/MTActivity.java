package com.evvevik.gui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's pages: holds the page code and calls the page hooks from the lifecycle.
 */
public abstract class MTActivity extends Activity {
    protected final short pageCode;

    public MTActivity(short pageCode) {
        this.pageCode = pageCode;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        onPageCreated();
    }

    /**
     * Subclasses set their layout before calling this, so the hooks find their views.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initParentTab();
        initHeader();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPageShown();
    }

    @Override
    protected void onPause() {
        onPageHidden();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onPageReleased();
        super.onDestroy();
    }

    protected void initParentTab() {
    }

    protected void initHeader() {
    }

    protected void initViews() {
    }

    protected void refreshLanguage() {
    }

    protected void onPageCreated() {
    }

    protected void onPageShown() {
    }

    protected void onPageHidden() {
    }

    protected void onPageReleased() {
    }
}
