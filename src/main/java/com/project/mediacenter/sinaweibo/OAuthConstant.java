/*
 * Process-wide holder for Weibo login state: the client, the request and access tokens, the token
 * strings, the credentials and the verified user, all public fields that callers read and write
 * directly. getInstance creates the single instance lazily under the class lock, and clearInstance
 * drops it, so the next call starts from empty state. executeRunnable runs tasks on a
 * single-thread executor, so they run one at a time in submission order.
 */
package com.project.mediacenter.sinaweibo;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.sinaweibo.assets.SinaWeibo;
import com.project.mediacenter.sinaweibo.assets.User;
import com.project.mediacenter.sinaweibo.assets.http.AccessToken;
import com.project.mediacenter.sinaweibo.assets.http.RequestToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class OAuthConstant {

	/**
	 * 认证
	 */
	public  RequestToken mRequestToken;
	public  AccessToken mAccessToken;
	
	/**
	 * http请求对象
	 */
	public  SinaWeibo mWeibo = new SinaWeibo();
	
	/**
	 * token、tokenSecret
	 */
	public String mToken;
	public String mTokenSecret;
	
	/**
	 * 当前账户
	 */
	public String mUserId;
	public String mPassword;
	public User mUser;
	
	private static OAuthConstant mInstance;
	public static synchronized OAuthConstant getInstance(){
		if(mInstance == null){
			mInstance = new OAuthConstant();
		}
		return mInstance;
	}
	
	public void clearInstance(){
		mInstance = null;
	}

	////////////////////////////////////////////////////////////////////
	private ExecutorService mExecThreadTool;
	private void init()
	{
		mExecThreadTool = Executors.newSingleThreadExecutor();
	}
	
	public void executeRunnable(Runnable runnable) {
		if (runnable == null)
			throw new NullPointerException();
		// The executor is created on first use.
		if(mExecThreadTool == null)mExecThreadTool = Executors.newSingleThreadExecutor();

		try {
			mExecThreadTool.execute(runnable);
		} catch (RejectedExecutionException e) {
			mExecThreadTool = Executors.newSingleThreadExecutor();
			try {
				mExecThreadTool.execute(runnable);
			} catch (RejectedExecutionException e1) {
				MyApp.forceExit();
			}
		}
	}
}
