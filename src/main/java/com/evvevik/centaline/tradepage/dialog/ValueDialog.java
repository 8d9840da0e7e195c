/*
 * Builds a titled dialog with one input field above an OK button. A click strips commas and hands
 * the text to the subclass's onValue, which parses it and passes the number on.
 */
package com.evvevik.centaline.tradepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvevik.centaline.mtrader.activity.R;

/**
 * A value typed for an order (price or quantity): OK hands a number on and closes, a blank or
 * unreadable entry keeps the dialog open.
 */
abstract class ValueDialog extends Dialog implements View.OnClickListener {
    final EditText input;

    ValueDialog(Activity activity, int title, int inputType) {
        super(activity);
        setTitle(title);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(activity);
        input.setInputType(inputType);
        layout.addView(input);
        Button ok = new Button(activity);
        ok.setText(R.string.ok_button_label);
        ok.setOnClickListener(this);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * Numeric keyboard with a decimal point. No sign flag is set.
     */
    static int decimal() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    public void onClick(View view) {
        try {
            // Example: "1,234.5" reaches onValue as "1234.5". dismiss runs only if onValue returns
            // normally.
            onValue(input.getText().toString().replace(",", ""));
            dismiss();
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here, so subclasses must signal bad text that
            // way for the dialog to stay open.
            input.setError(getContext().getText(R.string.invalid_value_message));
        }
    }

    abstract void onValue(String value);
}
