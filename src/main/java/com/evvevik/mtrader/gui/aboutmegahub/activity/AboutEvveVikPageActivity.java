package com.evvevik.mtrader.gui.aboutmegahub.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class AboutEvveVikPageActivity extends TitlePageActivity {

    public AboutEvveVikPageActivity() {
        super((short) 108);
    }
}
