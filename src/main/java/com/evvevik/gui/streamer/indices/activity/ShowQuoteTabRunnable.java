package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.gui.helper.MenuHelper;
import com.evvevik.util.anim.AnimationFactory;

final class ShowQuoteTabRunnable implements Runnable {

	final StreamingIndicesPageActivity activity;

	ShowQuoteTabRunnable(StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.flipper.setInAnimation(AnimationFactory.inFromLeft());
		this.activity.flipper.setOutAnimation(AnimationFactory.outToRight());
		this.activity.flipper.showPrevious();
		this.activity.parentTab.getActivity().getMenuBar().getChildAt(MenuHelper.indexOf((short)2)).performClick();
		this.activity.tabHost.setCurrentTabByTag("streaming_quote");
	}
}
