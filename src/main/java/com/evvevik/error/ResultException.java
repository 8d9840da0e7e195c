/*
 * Exception whose only state is an error code, which the no-argument constructor sets to -2.
 */
package com.evvevik.error;

public final class ResultException extends Exception {
	private int errorCode = 0;	

	public ResultException() {
		errorCode = -2;
	}
}
