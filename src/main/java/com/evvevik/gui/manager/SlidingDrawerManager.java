package com.evvevik.gui.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.util.ModuleHelper;

/**
 * The drawer that the tab host lays over its tabs: it lists the modules under More, and a tap
 * opens the module's tab.
 */
public final class SlidingDrawerManager {
    private static SlidingDrawerManager instance = null;
    private final MTTabActivity activity;
    private final SlidingDrawer slidingDrawer;
    private final TextView handle;
    private final LinearLayout list;

    private SlidingDrawerManager(Context context) {
        activity = (MTTabActivity) context;
        slidingDrawer = (SlidingDrawer) LayoutInflater.from(context).inflate(R.layout.main_tab_drawer, null);
        handle = (TextView) slidingDrawer.findViewById(R.id.main_tab_drawer_handle);
        list = (LinearLayout) slidingDrawer.findViewById(R.id.main_tab_drawer_list);
        refresh();
    }

    /**
     * One drawer per tab host: a new host gets a new drawer.
     */
    public static synchronized SlidingDrawerManager getInstance(Context context) {
        if (instance == null || instance.activity != context) {
            instance = new SlidingDrawerManager(context);
        }
        return instance;
    }

    public SlidingDrawer getSlidingDrawer() {
        return slidingDrawer;
    }

    /**
     * Lists the More modules with their labels in the current language. With none, the drawer
     * is hidden.
     */
    public void refresh() {
        handle.setText(R.string.main_tab_drawer_handle);
        list.removeAllViews();
        for (final Short module : ModuleManager.getInstance().getMoreModules()) {
            Button button = new Button(activity);
            button.setText(ModuleHelper.getLabel(module.shortValue()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingDrawer.close();
                    ModuleHelper.openModule(activity, module.shortValue());
                }
            });
            list.addView(button);
        }
        slidingDrawer.setVisibility(list.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
