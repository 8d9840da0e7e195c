package com.evvevik.gui.popup;

import android.app.Dialog;
import android.widget.TextView;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.app.GlobalStore;

/**
 * The extra dialog behind an order screen's depth or keyboard button. Market depth is a
 * streaming feature the app does not carry, so it says so, on the tab host.
 */
public final class PopupManager {
    private static PopupManager instance = null;

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public static Dialog createPopup() {
        Dialog popup = new Dialog((android.content.Context) GlobalStore.getInstance().get("TAB_ACTIVITY_CONTEXT"));
        TextView message = new TextView(popup.getContext());
        message.setText(R.string.depth_unavailable_message);
        message.setPadding(24, 24, 24, 24);
        popup.setContentView(message);
        return popup;
    }
}
