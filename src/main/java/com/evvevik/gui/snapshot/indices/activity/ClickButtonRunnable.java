/*
 * Posted to the UI thread, this runnable clicks the page's footer (disclaimer) button, but only
 * once the header has created it.
 */
package com.evvevik.gui.snapshot.indices.activity;

final class ClickButtonRunnable implements Runnable {
	final SnapshotIndicesPageActivity activity;

	ClickButtonRunnable(SnapshotIndicesPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.footerButton != null) {
			activity.footerButton.performClick();
		}
	}
}
