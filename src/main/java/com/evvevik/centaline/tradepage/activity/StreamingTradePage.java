package com.evvevik.centaline.tradepage.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingTradePage extends TitlePageActivity {

    public StreamingTradePage() {
        super((short) 302);
    }
}
