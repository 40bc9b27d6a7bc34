package com.norvatia.ml.wrapper.exception;

/**
 * The kind of failure an MLException reports.
 */
public enum StatusCode {
	BAD_REQUEST,
	INTERNAL_SERVER_ERROR
}
