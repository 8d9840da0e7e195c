/*
 * Streaming quote page; passes 101 to TitlePageActivity and adds nothing else.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingQuotePageActivity extends TitlePageActivity {

    public StreamingQuotePageActivity() {
        super((short) 101);
    }
}
