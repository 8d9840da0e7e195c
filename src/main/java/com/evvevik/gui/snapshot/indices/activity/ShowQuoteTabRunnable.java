/*
 * This runs on the UI thread after page script picks a stock. It slides the flipper back one view,
 * selects the quote module's tab button, then switches the parent tab host to the streaming_quote
 * tab.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.util.anim.AnimationFactory;

final class ShowQuoteTabRunnable implements Runnable {
	final SnapshotIndicesPageActivity activity;

	ShowQuoteTabRunnable(SnapshotIndicesPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.viewFlipper.setInAnimation(AnimationFactory.slideInFromLeft());
		activity.viewFlipper.setOutAnimation(AnimationFactory.slideOutToRight());
		activity.viewFlipper.showPrevious();
		activity.parentTab
				.getActivity()
				.getTabRadioGroup()
				.getChildAt(ModuleHelper.getTabPosition((short) 2)).performClick();
		activity.tabHost.setCurrentTabByTag("streaming_quote");
	}
}
