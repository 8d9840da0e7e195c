/*
 * Streaming top-rank page; passes 110, its number in the market page list.
 */
package com.evvevik.gui.streamer.toprank.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingTopRankPageActivity extends TitlePageActivity {

    public StreamingTopRankPageActivity() {
        super((short) 110);
    }
}
