/*
 * Android Handler that drops every message, because handleMessage does nothing.
 */
package com.evvevik.handler;

import android.os.Handler;
import android.os.Message;

public final class NullMessageHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
	}
}
