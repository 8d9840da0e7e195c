package com.evvevik.connection;

import android.os.Handler;

import com.evvevik.callback.TimeoutListener;
import com.evvevik.core.config.ServerConfig;

/**
 * <p>handles timeout operations</p>
 * <p>after the set timeout, it will trigger a timeout event to registered listener</p>
 *
 */
public final class TimeoutTimer {
	private static TimeoutTimer instance = null;
	
	/**
	 * 
	 * @return instance of TimeoutTimer
	 */
	public static TimeoutTimer getInstance() {
		if (instance == null) {
			instance = new TimeoutTimer();
		}
		return instance;
	}

	TimeoutListener timeoutListener = null;
	private Handler handler = null;
	private Runnable timeoutTask = null;
	
	/**
	 * constructor for timeout timer
	 */
	public TimeoutTimer() {
		// new Handler() binds to the calling thread's Looper, so the first getInstance call needs
		// a thread that has one.
		handler = new Handler();		
		timeoutTask = new TimeoutTask(this);
	}
	
	
	/**
	 * set a timeout listener and schedule the timeout
	 * @param listener
	 */
	public synchronized void scheduleTimeout(TimeoutListener listener) {
		timeoutListener = listener;
		// With timeoutSeconds of 30, the delay is 30000 ms. A post still pending is replaced, so
		// the newest timeout keeps its own deadline.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, ServerConfig.timeoutSeconds * 1000);
	}

	/**
	 * cancel and reset timeout
	 */
	public synchronized void cancelTimeout () {
		timeoutListener = null;
		handler.removeCallbacks(timeoutTask);
	}
}
