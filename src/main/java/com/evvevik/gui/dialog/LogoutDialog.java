/*
 * Shows the logout message in a dialog whose single OK button only dismisses it.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;

public class LogoutDialog extends NoticeDialog {

    public LogoutDialog(Context context) {
        super(context, R.string.logout_message, R.string.ok_button_label, 0);
    }
}
