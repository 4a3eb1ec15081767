package com.meldarix.json;

/**
 * The JSONException is thrown when a JSON text cannot be parsed or a value
 * cannot be stored. It is unchecked, so callers need not catch it.
 */
public class JSONException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
