/*
 * Lays out one check box per entry of AccountPageState.STATUSES, indexed by position, plus an OK
 * button. Check state is kept in two shapes: the listener's map keyed by box index, read here to
 * preset the boxes, and a status-to-boolean map handed to setCheckedStates on OK.
 */
package com.evvevik.centaline.accountpage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evvevik.centaline.accountpage.listener.CheckedStateListener;
import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;

import java.util.HashMap;

/**
 * The order statuses a list shows: one check box a status, as the list last kept them (all at
 * first); OK keeps the checked ones.
 */
public class OrderFilterDialog extends Dialog implements View.OnClickListener {
    private final CheckedStateListener listener;
    private final CheckBox[] boxes = new CheckBox[AccountPageState.STATUSES.length];

    public OrderFilterDialog(Activity activity, CheckedStateListener listener) {
        super(activity);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new CheckBox(activity);
            boxes[i].setText(AccountPageState.getStatusText(activity, AccountPageState.STATUSES[i]));
            // A missing entry counts as checked, so a fresh list starts with every box checked;
            // entries are keyed by index, so reordering STATUSES would move saved choices onto
            // other statuses.
            Boolean checked = listener.getCheckedItems().get(Integer.valueOf(i));
            boxes[i].setChecked(checked == null || checked.booleanValue());
            layout.addView(boxes[i]);
        }
        Button ok = new Button(activity);
        ok.setText(R.string.ok_button_label);
        ok.setOnClickListener(this);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        for (int i = 0; i < boxes.length; i++) {
            // Written back to the listener's map, so reopening the dialog restores these choices.
            listener.getCheckedItems().put(Integer.valueOf(i), Boolean.valueOf(boxes[i].isChecked()));
            states.put(AccountPageState.STATUSES[i], Boolean.valueOf(boxes[i].isChecked()));
        }
        dismiss();
        listener.setCheckedStates(states);
    }
}
