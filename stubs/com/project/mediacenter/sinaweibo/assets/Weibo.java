package com.project.mediacenter.sinaweibo.assets;

/**
 * Stands in for the Weibo SDK's client constants: the app's consumer key and secret. These are the
 * stand-in's own values; SinaWeibo mixes them into the tokens it makes.
 */
public class Weibo {
	public static final String CONSUMER_KEY = "mediacenter-consumer-key";
	public static final String CONSUMER_SECRET = "mediacenter-consumer-secret";
}
