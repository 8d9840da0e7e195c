/*
 * Reports a timeout in a dialog whose single OK button only dismisses it.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;

public class TimeoutDialog extends NoticeDialog {

    public TimeoutDialog(Context context) {
        super(context, R.string.timeout_message, R.string.ok_button_label, 0);
    }
}
