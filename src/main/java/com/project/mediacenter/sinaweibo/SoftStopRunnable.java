/*
 * Base for background tasks the UI thread can cancel: stop() tells the shared client to stop and
 * raises a flag that run() checks before posting a result.
 */
package com.project.mediacenter.sinaweibo;

import android.app.Activity;
import android.os.Handler;

public abstract class SoftStopRunnable implements Runnable {
	protected Handler mHandler;
	protected Activity mActivity;

	/**
	 * Volatile, so the worker thread sees a stop set from the UI thread.
	 */
	private volatile boolean mStop = false;

	public SoftStopRunnable(Handler handler) {
		mHandler = handler;
	}

	public void stop() {
		OAuthConstant.getInstance().mWeibo.stop();
		mStop = true;
	}

	public boolean isStop() {
		return mStop;
	}
	
	public void reset(String url) {
		// Clearing the flag lets the same task post results again.
		mStop = false;
	}
}
