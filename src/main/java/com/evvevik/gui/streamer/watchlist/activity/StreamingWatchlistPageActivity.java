/*
 * Streaming watchlist page; passes 102 to TitlePageActivity and adds nothing else.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingWatchlistPageActivity extends TitlePageActivity {

    public StreamingWatchlistPageActivity() {
        super((short) 102);
    }
}
