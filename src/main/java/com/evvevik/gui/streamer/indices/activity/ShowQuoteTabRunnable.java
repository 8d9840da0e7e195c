/*
 * Runs on the main thread after the web page reports a stock code. It slides the local-index
 * flipper back to the list, clicks the parent's tab button at the position ModuleHelper gives for
 * 2, and switches the parent tab host to "streaming_quote".
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.gui.util.ModuleHelper;
import com.evvevik.util.anim.AnimationFactory;

final class ShowQuoteTabRunnable implements Runnable {

	final StreamingIndicesPageActivity activity;

	ShowQuoteTabRunnable(StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.flipper.setInAnimation(AnimationFactory.slideInFromLeft());
		this.activity.flipper.setOutAnimation(AnimationFactory.slideOutToRight());
		this.activity.flipper.showPrevious();
		this.activity.parentTab.getActivity().getTabRadioGroup().getChildAt(ModuleHelper.getTabPosition((short)2)).performClick();
		this.activity.tabHost.setCurrentTabByTag("streaming_quote");
	}
}
