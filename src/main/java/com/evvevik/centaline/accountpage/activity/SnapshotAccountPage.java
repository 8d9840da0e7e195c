package com.evvevik.centaline.accountpage.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotAccountPage extends TitlePageActivity {

    public SnapshotAccountPage() {
        super((short) 303);
    }
}
