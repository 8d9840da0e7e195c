/*
 * Streaming FX page; passes 106 to TitlePageActivity and adds nothing else.
 */
package com.evvevik.gui.streamer.fx.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingFXPageActivity extends TitlePageActivity {

    public StreamingFXPageActivity() {
        super((short) 106);
    }
}
