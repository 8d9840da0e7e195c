/*
 * Hosts the snapshot-mode pages as tabs of one TabHost. Each tab's intent comes from PageRegistry
 * by page code and is tagged by its module type, and all tabs share one ParentTab extra. onStart
 * rebuilds the radio bar from ModuleManager's tab modules and opens the stored home module.
 * onResume publishes the language and registers the page and the connection listener, and onPause
 * removes that listener again. Radio clicks switch tabs by tag, and the connection callbacks mark
 * the cause in GlobalStore before calling handleDisconnection.
 */
package com.evvevik.mtrader.gui.snapshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evvevik.callback.ConnectionStateListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.connection.ServerConnection;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.config.PreferenceKeys;
import com.evvevik.gui.dialog.ExitDialog;
import com.evvevik.gui.manager.ModuleManager;
import com.evvevik.gui.tab.ParentTab;
import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.gui.view.TabRadioGroupBuilder;
import com.evvevik.quote.manager.QuoteRequester;
import com.evvevik.util.app.ConnectionIdGenerator;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.app.PageRegistry;
import com.evvevik.util.app.PreferenceUtil;

/**
 * Snapshot-mode tab host (page 201): the snapshot pages with settings, about and More under the
 * radio tab bar, without the streaming index bar. A session the middleware ends, or a lost link
 * to it, goes back to the login page with its notice.
 */
public class SnapshotTabActivity extends MTTabActivity implements View.OnClickListener, View.OnFocusChangeListener,
        ConnectionStateListener {
    /** Module type and page code of each tab. */
    private static final short[][] TABS = { { 2, 202 }, { 3, 203 }, { 5, 204 }, { 6, 205 }, { 8, 107 }, { 9, 108 },
            { 10, 109 }, { 11, 302 }, { 12, 303 } };
    /**
     * Taken once per instance, so the add in onResume and the remove in onPause use the same key.
     */
    private final byte listenerKey = ConnectionIdGenerator.getInstance().nextId();
    private TabHost tabHost;
    private RadioGroup tabRadioGroup;
    private TabRadioGroupBuilder radioGroupBuilder;

    public SnapshotTabActivity() {
        super((short) 201);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first, so the views found below and the tab host returned by
        // getTabHost exist.
        setContentView(R.layout.snapshot_tab);
        super.onCreate(savedInstanceState);
        // This starts the one-time index catalog load; creating the host again does not repeat the
        // load.
        QuoteRequester.init();
        tabRadioGroup = (RadioGroup) findViewById(R.id.tab_radio_group);
        radioGroupBuilder = new TabRadioGroupBuilder(this, tabRadioGroup, getResources().getDisplayMetrics().widthPixels);
        // One ParentTab, carrying this activity and the header and toolbar views, is shared by
        // every tab; pages read it from the "parent_tab" extra.
        ParentTab parentTab = new ParentTab();
        parentTab.setActivity(this);
        parentTab.setHeaderView(findViewById(R.id.main_menu));
        parentTab.setToolbarView(findViewById(R.id.snapshot_toolbar));
        tabHost = getTabHost();
        for (short[] tab : TABS) {
            // For example, {5, 204} builds the intent of page 204 and adds it under module 5's tag
            // and label.
            Intent intent = PageRegistry.getInstance().createIntent(this, Short.valueOf(tab[1]));
            tabHost.addTab(tabHost.newTabSpec(ModuleHelper.getTag(tab[0])).setIndicator(getText(ModuleHelper.getLabel(tab[0])))
                    .setContent(intent.putExtra("parent_tab", parentTab)));
        }
        GlobalStore.getInstance().put("TAB_ACTIVITY_CONTEXT", this);
    }

    /**
     * The tab bar of snapshot mode, and the home tab from the DEFAULT_HOME_PAGE setting (module
     * type less 2).
     */
    @Override
    public void onStart() {
        super.onStart();
        ModuleHelper.setCurrentMode(ModuleHelper.MODE_SNAPSHOT);
        // The builder returns the group to use from now on, replacing the one found in onCreate,
        // so click and focus listeners are attached to its children on each start.
        tabRadioGroup = radioGroupBuilder.build(ModuleManager.getInstance().getTabModules());
        for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
            tabRadioGroup.getChildAt(i).setOnClickListener(this);
            tabRadioGroup.getChildAt(i).setOnFocusChangeListener(this);
        }
        // For example, a stored 3 opens module type 5; with nothing stored it opens type 2.
        ModuleHelper.openModule(this, (short) (PreferenceUtil.getInt(this, PreferenceKeys.prefsName, "DEFAULT_HOME_PAGE", 0) + 2));
    }

    /**
     * Settings 0 to 3 give the language codes 1 to 4, as on the main tab.
     */
    @Override
    public void onResume() {
        int language = PreferenceUtil.getInt(this, PreferenceKeys.prefsName, PreferenceKeys.languageKey, 0);
        // For example, a stored 2 gives language 3; a value outside 0 to 3, such as -1 or 7, falls
        // back to 1.
        GlobalStore.getInstance().put("LANGUAGE", Byte.valueOf((byte) (language >= 0 && language <= 3 ? language + 1 : 1)));
        PageRegistry.getInstance().register(Short.valueOf(pageCode), this);
        // The listener is added on resume and removed on pause under the same key, so only a
        // resumed host reacts to session events.
        ServerConnection.getInstance().addStateListener(listenerKey, this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ServerConnection.getInstance().removeStateListener(listenerKey);
        super.onPause();
    }

    @Override
    public void refreshTexts() {
        for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) tabRadioGroup.getChildAt(i);
            // Subtracting 1000 from the id gives the module type whose label is reloaded; for
            // example, id 1006 shows module 6's label.
            button.setText(ModuleHelper.getLabel((short) (button.getId() - 1000)));
        }
    }

    @Override
    public RadioGroup getTabRadioGroup() {
        return tabRadioGroup;
    }

    /**
     * Radio ids are 1000 plus the module type.
     */
    @Override
    public void onClick(View view) {
        // Only the bar's own buttons switch tabs; any other view does nothing here.
        if (view.getParent() == tabRadioGroup) {
            tabHost.setCurrentTabByTag(ModuleHelper.getTag((short) (view.getId() - 1000)));
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A bar button that gains focus is clicked, so moving focus alone switches the tab, and it
        // then asks to keep the focus.
        if (view.isFocused()) {
            view.performClick();
            view.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and opens ExitDialog instead of closing the host.
            new ExitDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The server ended the session. */
    @Override
    public void onSessionEnded() {
        // Session end and link loss differ only in the GlobalStore flag they set before the same
        // handleDisconnection call.
        GlobalStore.getInstance().put("IS_LOGOUT", Byte.valueOf((byte) 1));
        handleDisconnection();
    }

    /** The link to the server is lost. */
    @Override
    public void onConnectionLost() {
        GlobalStore.getInstance().put("NETWORK_PROBLEM", Byte.valueOf((byte) 1));
        handleDisconnection();
    }

    /**
     * Login results need no action in this host.
     */
    @Override
    public void onLoginRefused() {
    }

    @Override
    public void onLoginAccepted() {
    }
}
