/*
 * Calls the timer's pending listener once, then clears it. Exceptions are swallowed, and if
 * onTimeout throws, the listener stays set.
 */
package com.evvevik.connection;

final class TimeoutTask implements Runnable {
	final TimeoutTimer timer;
	
	TimeoutTask(TimeoutTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public final void run() {
		try {
			if (timer.timeoutListener != null ) {
				timer.timeoutListener.onTimeout();
				timer.timeoutListener = null;
			}
		} catch (Exception e) {
			
		}
	}
}
