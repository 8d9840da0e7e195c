/*
 * Asks whether to exit, with yes and no buttons; no only dismisses the dialog.
 */
package com.evvevik.gui.dialog;

import android.app.Activity;
import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * Back-key exit confirmation: yes finishes every page of the app.
 */
public class ExitDialog extends NoticeDialog {
    private final Context context;

    public ExitDialog(Context context) {
        super(context, R.string.exit_confirm_message, R.string.yes_button_label, R.string.no_button_label);
        this.context = context;
    }

    /**
     * The context given must be an Activity, or the cast on yes throws ClassCastException.
     */
    @Override
    protected void onAccept() {
        ((Activity) context).finishAffinity();
    }
}
