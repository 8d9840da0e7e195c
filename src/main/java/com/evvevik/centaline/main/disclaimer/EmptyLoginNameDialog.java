/*
 * A notice telling the user the login name is empty, with an OK button.
 */
package com.evvevik.centaline.main.disclaimer;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.dialog.NoticeDialog;

public class EmptyLoginNameDialog extends NoticeDialog {

    public EmptyLoginNameDialog(Context context) {
        super(context, R.string.empty_login_name_message, R.string.ok_button_label, 0);
    }
}
