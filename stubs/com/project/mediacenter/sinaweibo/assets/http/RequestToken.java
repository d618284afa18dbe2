package com.project.mediacenter.sinaweibo.assets.http;

/**
 * Stands in for the Weibo SDK's OAuth request token. The app only declares a field of this type
 * (OAuthConstant.mRequestToken); xAuth sign-in never makes one.
 */
public class RequestToken {
}
