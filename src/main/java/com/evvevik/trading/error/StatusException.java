package com.evvevik.trading.error;

/**
 * Extension of an Exception that adds the status code that caused the exception and an optional category
 */
public final class StatusException extends Exception {
	
	/**
	 * Stays -1 until setCategory is called, because the constructor sets only the code.
	 */
	private byte category = -1;
	private byte code = 0;
	
	public StatusException(byte code) {
		this.code = code;
	}
	
	public void setCategory(byte category) {
		this.category = category;
	}
}
