/*
 * Builds a dialog's content in code: a vertical layout holding the message text over a row of one
 * or two buttons. Subclasses pass string resource ids and override onAccept or onDecline, and the
 * dialog itself listens to both buttons.
 */
package com.evvevik.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one or two buttons. The first button calls onAccept, the second onDecline; both
 * dismiss.
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
    private final Button acceptButton;

    public NoticeDialog(Context context, int messageId, int acceptId, int declineId) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView message = new TextView(context);
        message.setText(messageId);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        acceptButton = new Button(context);
        acceptButton.setText(acceptId);
        acceptButton.setOnClickListener(this);
        buttons.addView(acceptButton);
        // A decline id of 0 means there is no second button, so onDecline can then never run.
        if (declineId != 0) {
            Button declineButton = new Button(context);
            declineButton.setText(declineId);
            declineButton.setOnClickListener(this);
            buttons.addView(declineButton);
        }
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means either hook runs with the dialog already closed.
        dismiss();
        // Only two views have this listener, so any click that is not the accept button is the
        // decline button.
        if (view == acceptButton) {
            onAccept();
        } else {
            onDecline();
        }
    }

    protected void onAccept() {
    }

    protected void onDecline() {
    }
}
