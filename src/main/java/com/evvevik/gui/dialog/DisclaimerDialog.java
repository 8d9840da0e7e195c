/*
 * Shows the disclaimer message in a dialog whose single OK button only dismisses it.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.util.listener.JavaScriptListener;

/**
 * The quote pages' disclaimer.
 */
public class DisclaimerDialog extends NoticeDialog {

    public DisclaimerDialog(Context context, JavaScriptListener page) {
        // A decline id of 0 leaves out the second button.
        super(context, R.string.disclaimer_message, R.string.ok_button_label, 0);
    }
}
