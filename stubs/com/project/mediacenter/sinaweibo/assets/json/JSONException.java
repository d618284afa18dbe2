package com.project.mediacenter.sinaweibo.assets.json;

/**
 * Stands in for the Weibo SDK's JSON error: thrown when JSON text is built out of order.
 */
public class JSONException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause);
	}
}
