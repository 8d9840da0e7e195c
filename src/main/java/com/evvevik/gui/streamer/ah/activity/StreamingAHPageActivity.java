/*
 * Streaming A+H page; passes 113, its number in the market page list, to TitlePageActivity.
 */
package com.evvevik.gui.streamer.ah.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingAHPageActivity extends TitlePageActivity {

    public StreamingAHPageActivity() {
        super((short) 113);
    }
}
