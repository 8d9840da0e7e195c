package com.evvevik.quote.model;

/**
 * One contract of the streamer's contract list: an index or a futures contract, by its code and
 * the id its quotes are subscribed and sent under.
 */
public final class FuturesContract {
	private String code = null;
	private int id = 0;

	public FuturesContract(String code, int id) {
		this.code = code;
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}
}
