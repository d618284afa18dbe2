package com.project.mediacenter.sinaweibo.assets;

import com.project.mediacenter.sinaweibo.assets.http.AccessToken;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Weibo SDK's client: xAuth sign-in without a network. A name and password give
 * an access token made from them (SHA-1 with the consumer key/secret); verifyCredentials answers
 * with the user whose token was set.
 */
public class SinaWeibo {
	private final Map<String, String> mNames = new HashMap<String, String>(); // token -> user name
	private String mToken;
	private String mTokenSecret;

	public synchronized AccessToken getXAuthAccessToken(String userId, String password, String mode) throws WeiboException {
		if (userId == null || userId.length() == 0 || password == null || password.length() == 0)
			throw new WeiboException("user name or password is empty", 401);
		String token = sha1(Weibo.CONSUMER_KEY + "&" + userId + "&" + password + "&" + mode);
		mNames.put(token, userId);
		return new AccessToken(token, sha1(Weibo.CONSUMER_SECRET + "&" + token));
	}

	public synchronized void setToken(String token, String tokenSecret) {
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public synchronized User verifyCredentials() throws WeiboException {
		String name = mNames.get(mToken);
		if (name == null || mTokenSecret == null || !mTokenSecret.equals(sha1(Weibo.CONSUMER_SECRET + "&" + mToken)))
			throw new WeiboException("invalid token", 401);
		return new User(name);
	}

	/** No request is ever in flight here, so there is nothing to abort. */
	public void stop() {
	}

	private static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
