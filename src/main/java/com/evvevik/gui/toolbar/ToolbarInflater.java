package com.evvevik.gui.toolbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * The page toolbar in the tab host's header view: title (id 100), back (102), show all (106) and
 * the action button (108). Variant 17 shows back, title and show all; 15, 16 and 18 show the
 * title and the action button. A header that already holds the toolbar keeps its views, so a
 * page's reference to them stays valid across variants.
 */
public final class ToolbarInflater {
    private static ToolbarInflater instance = null;

    public static synchronized ToolbarInflater getInstance() {
        if (instance == null) {
            instance = new ToolbarInflater();
        }
        return instance;
    }

    public View inflate(Activity activity, View container, short variant, View.OnClickListener listener) {
        if (container.findViewById(100) == null) {
            LinearLayout toolbar = new LinearLayout(activity);
            toolbar.setBackgroundColor(0xFF1F2B3A);
            toolbar.addView(button(activity, 102, R.string.toolbar_back_label, listener));
            TextView title = new TextView(activity);
            title.setId(100);
            title.setTextColor(0xFFFFFFFF);
            title.setTextSize(18);
            toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            toolbar.addView(button(activity, 106, R.string.toolbar_show_all_label, listener));
            toolbar.addView(button(activity, 108, R.string.toolbar_disclaimer_label, listener));
            ((ViewGroup) container).addView(toolbar);
        }
        boolean webView = variant == 17;
        container.findViewById(102).setVisibility(webView ? View.VISIBLE : View.GONE);
        container.findViewById(106).setVisibility(webView ? View.VISIBLE : View.GONE);
        container.findViewById(108).setVisibility(webView ? View.GONE : View.VISIBLE);
        return container;
    }

    private static Button button(Activity activity, int id, int label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }
}
