package com.evvevik.gui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.app.GlobalStore;

/**
 * The account lists' info button: what the lists show, on the tab host.
 */
public class InfoDialog extends NoticeDialog {
    private static InfoDialog instance = null;

    private InfoDialog(Context context) {
        super(context, R.string.account_info_message, R.string.ok_button_label, 0);
    }

    public static synchronized InfoDialog getInstance() {
        prepare();
        return instance;
    }

    /**
     * Makes the dialog for the current tab host.
     */
    public static synchronized void prepare() {
        Context host = (Context) GlobalStore.getInstance().get("TAB_ACTIVITY_CONTEXT");
        if (instance == null || instance.getContext() != host) {
            instance = new InfoDialog(host);
        }
    }

    public static synchronized Dialog getDialog() {
        prepare();
        return instance;
    }
}
