/*
 * Builds the app menu from the tab host's module list. initialize reads the tab host from
 * GlobalStore into a static field; getMenuDialog then turns ModuleManager's modules into labels in
 * that host and opens the chosen module there. initialize must run before getMenuDialog, because
 * the dialog is built with whatever host was last stored.
 */
package com.evvevik.gui.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.util.app.GlobalStore;

import java.util.ArrayList;

/**
 * The app menu: a dialog listing every module of the tab host; choosing one opens its tab.
 */
public final class MenuManager {
    private static MenuManager instance = null;
    /**
     * Static, so it is shared by every caller and set only by initialize.
     */
    private static MTTabActivity activity = null;

    public static synchronized MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    /**
     * Takes the tab host stored as TAB_ACTIVITY_CONTEXT, in which the menu opens modules.
     */
    public void initialize() {
        activity = (MTTabActivity) GlobalStore.getInstance().get("TAB_ACTIVITY_CONTEXT");
    }

    public static Dialog getMenuDialog() {
        // Copied into a final local, so the click listener keeps the host this dialog was built
        // with even if initialize later stores another.
        final MTTabActivity host = activity;
        // Read once here: if the entitlements or mode change afterwards, a dialog already built
        // keeps its old list.
        final ArrayList<Short> modules = ModuleManager.getInstance().getModules();
        CharSequence[] labels = new CharSequence[modules.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = host.getText(ModuleHelper.getLabel(modules.get(i).shortValue()));
        }
        return new AlertDialog.Builder(host)
                .setTitle(R.string.main_tab_menu_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the labels, and those were built from this same list, so
                        // positions match.
                        ModuleHelper.openModule(host, modules.get(which).shortValue());
                    }
                })
                .create();
    }
}
