/*
 * When the web view reports a new picture, this listener dismisses and clears the page's progress
 * dialog, which ends the spinner that showProgress started before a page load.
 */
package com.evvevik.gui.snapshot.indices.activity;

import android.graphics.Picture;
import android.webkit.WebView;

final class PictureReadyListener implements WebView.PictureListener {
	final SnapshotIndicesPageActivity activity;

	PictureReadyListener(SnapshotIndicesPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
}
