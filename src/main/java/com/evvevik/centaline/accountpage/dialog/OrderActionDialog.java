/*
 * Builds its content in code: a title with the order's id and stock code over four buttons, each
 * wired to this dialog's onClick. Clicks are told apart by reference against the three kept
 * buttons; the close button is not kept, so it falls through every branch and only resets. The
 * OrderListener decides what happens next: showing the detail, the modify ticket or the cancel
 * confirmation.
 */
package com.evvevik.centaline.accountpage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.listener.OrderListener;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.core.packet.response.QuoteEvent;

/**
 * What to do with an order of a list: see its detail, modify it, cancel it, or close. The list's
 * reset closes this dialog once detail, modify or close is chosen; a cancel closes it through the
 * cancel's confirmation.
 */
public class OrderActionDialog extends Dialog implements View.OnClickListener {
    private final OrderListener listener;
    private final QuoteEvent order;
    private final Button detailButton;
    private final Button modifyButton;
    private final Button cancelButton;

    public OrderActionDialog(Activity activity, OrderListener listener, QuoteEvent order) {
        super(activity);
        this.listener = listener;
        this.order = order;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(activity.getString(R.string.order_action_title, order.getOrderId(), order.getStockCode()));
        layout.addView(title);
        detailButton = button(activity, layout, R.string.detail);
        modifyButton = button(activity, layout, R.string.modify_button_label);
        cancelButton = button(activity, layout, R.string.cancel_order_button_label);
        button(activity, layout, R.string.close_button_label);
        setContentView(layout);
    }

    /**
     * Labels a new button from a string resource, wires it to this dialog, adds it to the layout
     * and returns it for the identity checks in onClick.
     */
    private Button button(Activity activity, LinearLayout layout, int label) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(this);
        layout.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view == detailButton) {
            listener.showDetail();
        } else if (view == modifyButton) {
            listener.showModify();
        } else if (view == cancelButton) {
            // Skipping reset here leaves this dialog up behind the confirmation until that dialog
            // is answered.
            listener.confirmCancel(order);
            return;
        }
        listener.reset();
    }
}
