package com.BrasaLin.Echos;

/**
 * The outcome of a call to the Echos host: a code, zero on success, and a message that tells
 * what went wrong otherwise.
 */
public class Result {

	protected int code;
	protected String message;

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** @return zero on success **/
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
