package com.project.mediacenter.sinaweibo.assets;

/**
 * Stands in for the Weibo SDK's error: a refused call with the HTTP-like status it was refused
 * with (401 for bad credentials).
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mStatusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
