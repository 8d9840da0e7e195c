package com.evvevik.mtrader.gui.snapshot.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotTabActivity extends TitlePageActivity {

    public SnapshotTabActivity() {
        super((short) 201);
    }
}
