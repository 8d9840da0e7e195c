/*
 * Streaming news page; passes 103 to TitlePageActivity and adds nothing else.
 */
package com.evvevik.gui.streamer.news.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingNewsPageActivity extends TitlePageActivity {

    public StreamingNewsPageActivity() {
        super((short) 103);
    }
}
