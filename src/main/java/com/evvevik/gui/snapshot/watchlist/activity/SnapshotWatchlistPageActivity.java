/*
 * Snapshot-mode watchlist page; passes 203 to TitlePageActivity and adds nothing else of its own.
 */
package com.evvevik.gui.snapshot.watchlist.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class SnapshotWatchlistPageActivity extends TitlePageActivity {

    public SnapshotWatchlistPageActivity() {
        super((short) 203);
    }
}
