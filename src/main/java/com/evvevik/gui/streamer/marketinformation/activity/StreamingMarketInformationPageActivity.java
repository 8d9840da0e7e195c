/*
 * The streaming-mode market container, built by TitlePageActivity under 104; after the base
 * class's onCreate it adds four sub pages, each a title string with a page number.
 */
package com.evvevik.gui.streamer.marketinformation.activity;

import android.os.Bundle;

import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.gui.activity.TitlePageActivity;

/**
 * The market pages of streaming mode: top rank (110), indices (111), sectors (112) and A+H (113).
 */
public class StreamingMarketInformationPageActivity extends TitlePageActivity {

    public StreamingMarketInformationPageActivity() {
        super((short) 104);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Added in this order; 110, 112 and 113 match the numbers the top-rank, sector and A+H
        // page classes pass to their own constructors.
        addSubPage(R.string.page_title_110, (short) 110);
        addSubPage(R.string.indices_title, (short) 111);
        addSubPage(R.string.page_title_112, (short) 112);
        addSubPage(R.string.page_title_113, (short) 113);
    }
}
