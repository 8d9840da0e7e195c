package com.evvevik.gui.snapshot.marketinformation.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotMarketInformationPageActivity extends TitlePageActivity {

    public SnapshotMarketInformationPageActivity() {
        super((short) 204);
    }
}
