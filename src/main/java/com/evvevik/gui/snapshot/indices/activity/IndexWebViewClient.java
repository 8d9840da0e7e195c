package com.evvevik.gui.snapshot.indices.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The constituents page's client: the progress dialog closes when the page has loaded, as the
 * picture listener does on its first picture.
 */
final class IndexWebViewClient extends WebViewClient {
    private final SnapshotIndicesPageActivity page;

    IndexWebViewClient(SnapshotIndicesPageActivity page) {
        this.page = page;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        new PictureReadyListener(page).onNewPicture(view, null);
    }
}
