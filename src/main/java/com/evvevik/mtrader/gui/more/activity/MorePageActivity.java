package com.evvevik.mtrader.gui.more.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class MorePageActivity extends TitlePageActivity {

    public MorePageActivity() {
        super((short) 109);
    }
}
