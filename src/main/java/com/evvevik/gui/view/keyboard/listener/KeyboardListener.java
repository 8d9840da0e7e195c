package com.evvevik.gui.view.keyboard.listener;

import android.view.View;

/**
 * Hears the keys of the custom keyboard: 0 to 9 the digits, 10 delete, 11 close, 15 enter.
 */
public interface KeyboardListener {
    void onKeyboardKey(View view, byte key);
}
