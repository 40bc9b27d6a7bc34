package com.norvatia.ml.wrapper.exception;

/**
 * A checked failure of the library; its message starts with the status that tells its kind.
 */
public class MLException extends Exception {

	public MLException(StatusCode statusCode, String message, Throwable cause) {
		super(statusCode + ": " + message, cause);
	}
}
