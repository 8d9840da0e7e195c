package com.evvevik.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Fills the tab host's radio tab bar: one button per module, id 1000 + module type, sharing the
 * screen width. The labels are set by the host's refreshTexts.
 */
public final class TabRadioGroupBuilder {
    private static final int NORMAL_COLOR = 0xFF2B2B2B;
    private static final int CHECKED_COLOR = 0xFF1E5AA8;
    private final Context context;
    private final RadioGroup radioGroup;
    private final int screenWidth;

    public TabRadioGroupBuilder(Context context, RadioGroup radioGroup, int screenWidth) {
        this.context = context;
        this.radioGroup = radioGroup;
        this.screenWidth = screenWidth;
    }

    /**
     * The check is cleared first: the group would otherwise uncheck the new button that has the
     * id of the old checked one.
     */
    public RadioGroup build(ArrayList<Short> modules) {
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        int width = screenWidth / Math.max(1, modules.size());
        for (Short module : modules) {
            RadioButton button = new RadioButton(context);
            button.setId(1000 + module.shortValue());
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(CHECKED_COLOR));
            background.addState(new int[0], new ColorDrawable(NORMAL_COLOR));
            button.setBackground(background);
            radioGroup.addView(button, new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return radioGroup;
    }
}
