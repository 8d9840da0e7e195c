/*
 * Streaming fundamental page; passes 105 to TitlePageActivity and adds nothing else of its own.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingFundamentalPageActivity extends TitlePageActivity {

    public StreamingFundamentalPageActivity() {
        super((short) 105);
    }
}
