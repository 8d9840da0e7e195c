package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class TradeInsideSettingsPageActivity extends TitlePageActivity {

    public TradeInsideSettingsPageActivity() {
        super((short) 107);
    }
}
