package com.evvevik.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * The content of a tab whose entitlement the user lacks: a notice that the feature is not
 * available.
 */
public class FeatureUnavailableContent implements TabHost.TabContentFactory {
    private final TextView notice;

    public FeatureUnavailableContent(Context context) {
        notice = new TextView(context);
        notice.setText(R.string.feature_unavailable_message);
        notice.setPadding(16, 16, 16, 16);
    }

    @Override
    public View createTabContent(String tag) {
        return notice;
    }

    /**
     * Reads the notice again in the page's current language.
     */
    public void setLanguage(int language) {
        notice.setText(R.string.feature_unavailable_message);
    }
}
