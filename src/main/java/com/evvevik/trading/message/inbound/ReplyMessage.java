package com.evvevik.trading.message.inbound;

import java.util.HashMap;

/**
 * Reply to a streamer request: a reply code and the names of the instruments asked for.
 */
public final class ReplyMessage {
	private int code = 0;
	private HashMap<Integer, String> nameMap = null;

	public ReplyMessage(int code, HashMap<Integer, String> nameMap) {
		this.code = code;
		this.nameMap = nameMap;
	}

	public int getCode() {
		return code;
	}

	public HashMap<Integer, String> getNameMap() {
		return nameMap;
	}

	/**
	 * Null when the reply holds no name for the instrument.
	 */
	public String getName(int id) {
		return nameMap.get(Integer.valueOf(id));
	}
}
