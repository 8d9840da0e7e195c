/*
 * When the constituents web view draws a new picture, it dismisses the activity's progress dialog
 * and sets the field to null. While the field stays null, later pictures do nothing.
 */
package com.evvevik.gui.streamer.indices.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PagePictureListener implements WebView.PictureListener {

	final StreamingIndicesPageActivity activity;

	PagePictureListener(StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onNewPicture(WebView webView, Picture picture) {
		if(activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
}
