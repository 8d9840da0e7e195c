package com.evvevik.gui.listener;

import android.widget.RadioGroup;

/**
 * A tab host whose visible tab bar is a RadioGroup that pages click through.
 */
public interface TabContainer {
    RadioGroup getTabRadioGroup();
}
