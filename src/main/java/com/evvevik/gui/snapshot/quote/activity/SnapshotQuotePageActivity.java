/*
 * Snapshot-mode quote page; passes 202 to TitlePageActivity and adds nothing else.
 */
package com.evvevik.gui.snapshot.quote.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotQuotePageActivity extends TitlePageActivity {

    public SnapshotQuotePageActivity() {
        super((short) 202);
    }
}
