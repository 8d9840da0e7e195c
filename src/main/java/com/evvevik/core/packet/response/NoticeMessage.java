/*
 * Holds the account summary that InputReader builds from a NoticeMessage frame: the frame's first
 * field as the title, plus its complete seven-field records.
 */
package com.evvevik.core.packet.response;

import com.evvevik.core.model.AccountRecord;

import java.util.ArrayList;

/**
 * Account summary: a title and its records.
 */
public final class NoticeMessage {
	private final String title;
	private final ArrayList<AccountRecord> items;

	public NoticeMessage(String title, ArrayList<AccountRecord> items) {
		this.title = title;
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<AccountRecord> getItems() {
		return items;
	}
}
