package com.evvevik.centaline.tradepage.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotTradePage extends TitlePageActivity {

    public SnapshotTradePage() {
        super((short) 302);
    }
}
