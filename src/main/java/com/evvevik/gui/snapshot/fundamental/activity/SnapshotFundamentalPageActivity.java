/*
 * A TitlePageActivity given type 205 that adds nothing of its own.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotFundamentalPageActivity extends TitlePageActivity {

    public SnapshotFundamentalPageActivity() {
        super((short) 205);
    }
}
