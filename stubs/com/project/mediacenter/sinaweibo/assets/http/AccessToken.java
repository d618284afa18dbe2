package com.project.mediacenter.sinaweibo.assets.http;

/**
 * Stands in for the Weibo SDK's OAuth access token: a token and its secret.
 */
public class AccessToken {
	private final String mToken;
	private final String mTokenSecret;

	public AccessToken(String token, String tokenSecret) {
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public String getToken() {
		return mToken;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}
}
