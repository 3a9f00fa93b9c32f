package com.pririren.main.task;

/**
 * The error value CommonTask hands to onRemoteErrorOccur; the message tells the callers which
 * failure it was.
 */
public class ErrorObj {

	private String message;

	public ErrorObj(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
