/*
 * A singleton numeric keyboard shown as a dialog at the bottom of the screen. show closes any open
 * keyboard, builds a fresh grid of buttons and stores the listener and field that onClick then
 * works on; each button carries its key code as its tag. Only one keyboard, one field and one
 * listener are held at a time, so a second show takes over from the first, and onClick needs show
 * to have run.
 */
package com.evvevik.gui.view.keyboard.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.view.keyboard.listener.KeyboardListener;

/**
 * The app's numeric keyboard for an input field: digits type into the field, delete removes its
 * last character, close and enter hide the keyboard. Every key is then told to the listener with
 * the field.
 */
public final class KeyboardManager implements View.OnClickListener {
    /**
     * Order of the buttons in the three-column grid: 1 2 3, 4 5 6, 7 8 9, then delete, 0 and
     * enter, with close alone on a fifth row.
     */
    private static final byte[] KEYS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 15, 11 };
    private static KeyboardManager instance = null;
    private Dialog keyboard = null;
    private KeyboardListener listener = null;
    private EditText input = null;

    public static synchronized KeyboardManager getInstance() {
        if (instance == null) {
            instance = new KeyboardManager();
        }
        return instance;
    }

    /**
     * Shows the keyboard for the field; the type (2 numeric) is the only kind there is.
     */
    public void show(Activity activity, KeyboardListener listener, EditText input, short type) {
        // Dismissing any previous dialog first keeps at most one keyboard open.
        hide();
        this.listener = listener;
        this.input = input;
        GridLayout keys = new GridLayout(activity);
        keys.setColumnCount(3);
        for (byte key : KEYS) {
            Button button = new Button(activity);
            button.setTag(Byte.valueOf(key));
            button.setText(key == 10 ? activity.getText(R.string.keyboard_delete_label)
                    : key == 11 ? activity.getText(R.string.keyboard_close_label)
                    : key == 15 ? activity.getText(R.string.keyboard_enter_label) : String.valueOf(key));
            button.setOnClickListener(this);
            keys.addView(button);
        }
        keyboard = new Dialog(activity);
        keyboard.setContentView(keys);
        keyboard.getWindow().setGravity(Gravity.BOTTOM);
        keyboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        keyboard.show();
    }

    public void hide() {
        if (keyboard != null) {
            keyboard.dismiss();
            keyboard = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The tag set in show gives the key code.
        byte key = ((Byte) view.getTag()).byteValue();
        // Codes 0 to 9 are digits and are appended as their decimal text, for example key 7
        // appends "7".
        if (key <= 9) {
            input.append(String.valueOf(key));
        } else if (key == 10 && input.length() > 0) {
            input.getText().delete(input.length() - 1, input.length());
        } else if (key == 11 || key == 15) {
            hide();
        }
        // Runs after hide for close and enter, so the listener hears those keys once the dialog is
        // gone; hide does not clear the field or listener.
        listener.onKeyboardKey(input, key);
    }
}
