package com.evvevik.centaline.accountpage.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingAccountPage extends TitlePageActivity {

    public StreamingAccountPage() {
        super((short) 303);
    }
}
