/*
 * A notice telling the user the password is empty, with an OK button.
 */
package com.evvevik.centaline.main.disclaimer;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.dialog.NoticeDialog;

public class EmptyPasswordDialog extends NoticeDialog {

    public EmptyPasswordDialog(Context context) {
        super(context, R.string.empty_password_message, R.string.ok_button_label, 0);
    }
}
