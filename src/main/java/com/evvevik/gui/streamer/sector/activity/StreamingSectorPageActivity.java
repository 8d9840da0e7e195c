/*
 * Streaming sector page; passes 112, its number in the market page list.
 */
package com.evvevik.gui.streamer.sector.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingSectorPageActivity extends TitlePageActivity {

    public StreamingSectorPageActivity() {
        super((short) 112);
    }
}
