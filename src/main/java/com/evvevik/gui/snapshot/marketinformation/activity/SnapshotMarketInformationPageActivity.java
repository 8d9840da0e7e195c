/*
 * The snapshot-mode market container, built by TitlePageActivity under 204; its onCreate lets the
 * base class set up first and then adds one sub page, indices under 206.
 */
package com.evvevik.gui.snapshot.marketinformation.activity;

import android.os.Bundle;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.TitlePageActivity;

/**
 * The market pages of snapshot mode: the indices page (206).
 */
public class SnapshotMarketInformationPageActivity extends TitlePageActivity {

    public SnapshotMarketInformationPageActivity() {
        super((short) 204);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addSubPage(R.string.streaming_snapshot_indices_page_title, (short) 206);
    }
}
