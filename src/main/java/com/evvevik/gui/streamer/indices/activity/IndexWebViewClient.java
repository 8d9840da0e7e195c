package com.evvevik.gui.streamer.indices.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The constituents page's client: the progress dialog closes when the page has loaded, as the
 * picture listener does on its first picture.
 */
final class IndexWebViewClient extends WebViewClient {
    private final StreamingIndicesPageActivity page;

    IndexWebViewClient(StreamingIndicesPageActivity page) {
        this.page = page;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        new PagePictureListener(page).onNewPicture(view, null);
    }
}
