/*
 * Base of the detail tabs. At construction it builds one vertical layout of a text view over a
 * back button, and it hands that same view to the tab host for every tag. Subclasses fill in the
 * details and the button's label and supply onClick, because the button's click listener is the
 * tab itself. The stock name defaults to an empty string, so formatting never sees null.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.listener.TabChangeListener;

/**
 * A tab that shows one item of a list, its stock's name, and a button back to the list.
 */
abstract class DetailTab implements TabHost.TabContentFactory, View.OnClickListener {
    final Activity activity;
    final TabChangeListener listener;
    final TextView details;
    final Button backButton;
    private final LinearLayout content;
    String stockName = "";

    DetailTab(Activity activity, TabChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        details = new TextView(activity);
        content.addView(details);
        backButton = new Button(activity);
        backButton.setOnClickListener(this);
        content.addView(backButton);
    }

    public void setStockName(String stockName) {
        this.stockName = stockName == null ? "" : stockName;
    }

    @Override
    public View createTabContent(String tag) {
        return content;
    }
}
