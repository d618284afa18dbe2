package com.project.mediacenter.sinaweibo.assets;

/**
 * Stands in for the Weibo SDK's user record: only the name of the signed-in account.
 */
public class User {
	private final String mName;

	public User(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
