/*
 * Base Runnable for a stoppable background job tied to a URL and an activity. stop() sets the
 * volatile mBreak flag for work() to read, reset() clears it and swaps the URL so the object can
 * run again, and run() discards any exception from work().
 */
package com.project.mediacenter.common;

import android.app.Activity;

public abstract class SoftThread implements Runnable {
	protected volatile boolean mBreak = false;
	protected Activity mRunInActivity; 
	protected String mUrl;
	
	public SoftThread(String url, Activity runInActivity) {
		this.mUrl = url;
		this.mRunInActivity = runInActivity;
	}
	
	public void stop() {
		this.mBreak = true;
	}
	
	public void reset(String url) {
		this.mBreak = false;
		this.mUrl = url;
	}
	
	public void run() {
		try {
			work();
		} catch (Exception e) {}
		return ;
	}
	
	public abstract void work();
}
