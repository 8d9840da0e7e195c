package com.evvevik.gui.tab;

import android.view.View;

import com.evvevik.gui.activity.MTTabActivity;

import java.io.Serializable;

/**
 * The "parent_tab" extra of every tab page: the tab host and its header and toolbar views. Tab
 * intents are delivered in the same process, so the fields are not serialized.
 */
public final class ParentTab implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient MTTabActivity activity = null;
    private transient View headerView = null;
    private transient View toolbarView = null;

    public ParentTab() {
    }

    public MTTabActivity getActivity() {
        return activity;
    }

    public void setActivity(MTTabActivity activity) {
        this.activity = activity;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getToolbarView() {
        return toolbarView;
    }

    public void setToolbarView(View toolbarView) {
        this.toolbarView = toolbarView;
    }
}
