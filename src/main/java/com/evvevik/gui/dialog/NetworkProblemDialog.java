/*
 * Reports a network problem in a dialog whose single OK button only dismisses it.
 */
package com.evvevik.gui.dialog;

import android.content.Context;

import com.evvevik.centaline.mtrader.activity.R;

public class NetworkProblemDialog extends NoticeDialog {

    public NetworkProblemDialog(Context context) {
        super(context, R.string.network_problem_message, R.string.ok_button_label, 0);
    }
}
