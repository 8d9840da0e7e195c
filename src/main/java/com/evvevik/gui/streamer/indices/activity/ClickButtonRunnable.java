/*
 * Posted to the main thread by showDisclaimer, it clicks the activity's header action button when
 * one exists, as if the user had tapped it.
 */
package com.evvevik.gui.streamer.indices.activity;

final class ClickButtonRunnable implements Runnable {

	final StreamingIndicesPageActivity activity;

	ClickButtonRunnable(StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(this.activity.actionButton != null) {
			this.activity.actionButton.performClick();
		}
	}
}
