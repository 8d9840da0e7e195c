/*
 * Builds the confirmation text from the order's fields and the check's message, lays it out above
 * three buttons, and routes each click to one OrderConfirmListener method. The listener decides
 * what follows, since nothing here dismisses the dialog.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.centaline.tradepage.callback.OrderConfirmListener;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.util.common.NumberFormatter;

/**
 * The server's check of an order, for confirmation: the order as entered (a price and spreads of
 * -1 are not shown), the check's message, and confirm, refresh and close. A refused check cannot
 * be confirmed.
 */
public class OrderConfirmDialog extends Dialog implements View.OnClickListener {
    private final OrderConfirmListener listener;
    private final Button confirmButton;
    private final Button refreshButton;

    public OrderConfirmDialog(Activity activity, OrderConfirmListener listener, AccountEvent check, boolean buy, String code,
            String name, String orderType, float price, int qty, int lotSize, float upSpread, float downSpread) {
        super(activity);
        this.listener = listener;
        setTitle(R.string.order_confirm_title);
        StringBuilder text = new StringBuilder();
        text.append(activity.getText(buy ? R.string.buy_label : R.string.sell_label)).append(' ')
                .append(code).append(' ').append(name).append('\n')
                .append(activity.getText(R.string.order_type_label)).append(' ')
                .append(AccountPageState.toOrderTypeName(activity, orderType)).append('\n');
        // A negative price, such as -1, leaves out the price line.
        if (price >= 0) {
            text.append(activity.getText(R.string.price_label)).append(' ').append(NumberFormatter.formatPrice(price)).append('\n');
        }
        text.append(activity.getText(R.string.quantity_label)).append(' ').append(NumberFormatter.formatQuantity(Integer.valueOf(qty)))
                .append(" (").append(lotSize > 0 ? qty / lotSize : 0).append(' ').append(activity.getText(R.string.lots_label)).append(")\n");
        // The spread line appears only when both spreads are non-negative, so a single -1 hides
        // both.
        if (upSpread >= 0 && downSpread >= 0) {
            text.append(activity.getText(R.string.spread_label)).append(' ').append(NumberFormatter.formatPrice(upSpread))
                    .append('/').append(NumberFormatter.formatPrice(downSpread)).append('\n');
        }
        // The check's message always ends the text, whether the check was accepted or refused.
        text.append(check.getMessage());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView details = new TextView(activity);
        details.setText(text);
        layout.addView(details);
        LinearLayout buttons = new LinearLayout(activity);
        confirmButton = button(activity, buttons, R.string.confirm_button_label);
        // Only an accepted check enables confirm; refresh and close stay enabled.
        confirmButton.setEnabled(check.isAccepted());
        refreshButton = button(activity, buttons, R.string.refresh_button_label);
        // The close button needs no field, because onClick treats any view other than confirm and
        // refresh as close.
        button(activity, buttons, R.string.close_button_label);
        layout.addView(buttons);
        setContentView(layout);
        // The dialog is not cancelable, so back or a touch outside does not close it and one of
        // the three buttons must be used.
        setCancelable(false);
    }

    private Button button(Activity activity, LinearLayout buttons, int label) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(this);
        buttons.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            listener.onDialogConfirm();
        } else if (view == refreshButton) {
            listener.onDialogRefresh();
        } else {
            listener.onDialogDismiss();
        }
    }
}
