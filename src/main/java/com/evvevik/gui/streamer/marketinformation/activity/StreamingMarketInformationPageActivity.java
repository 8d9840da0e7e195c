package com.evvevik.gui.streamer.marketinformation.activity;

import com.evvevik.gui.activity.TitlePageActivity;

public class StreamingMarketInformationPageActivity extends TitlePageActivity {

    public StreamingMarketInformationPageActivity() {
        super((short) 104);
    }
}
