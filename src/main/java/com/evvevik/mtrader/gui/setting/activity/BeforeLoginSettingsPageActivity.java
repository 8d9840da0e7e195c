package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class BeforeLoginSettingsPageActivity extends TitlePageActivity {

    public BeforeLoginSettingsPageActivity() {
        super((short) 4);
    }
}
