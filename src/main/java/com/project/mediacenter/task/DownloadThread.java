/*
 * Downloads one URL over HTTP into the suffixed temp file for its save name. When progress was
 * recorded and that temp file exists, it resumes from the saved byte count using a Range header. A
 * private working copy of the task object is updated as bytes arrive and is pushed under a lock to
 * the shared copy, which other threads read as snapshots through getObject. Stopping is
 * cooperative: weakInterrupt sets flags that run checks between steps and after each buffer. On
 * exit, run closes the file and the HTTP client, publishes the final object, messages the handler
 * with the URL unless the task was removed, and releases the wake lock.
 */
package com.project.mediacenter.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.common.ProxyHttpClient;
import com.project.mediacenter.common.Update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Runs one download into the suffixed temp file and reports back through the handler exactly once,
 * unless the task was removed. Its status is pending when created, then running; finished is set
 * by TaskManager after the finish message.
 */
public class DownloadThread extends Thread {
	/**
	 * Shared task state read by other threads; run changes only mFileSize, mStatus and mProgress
	 * here, through setObject.
	 */
	private DownloadObject mInfo;
	/**
	 * Thread lifecycle value, separate from the object status inside mInfo; volatile because
	 * TaskManager reads and sets it from another thread.
	 */
	private volatile int mStatus; 
	private Handler mHandler;
	/**
	 * Stop flag polled by run; it does not call Thread.interrupt, so a blocked read carries on
	 * until it returns or throws.
	 */
	private volatile boolean mInterrupt;
	/**
	 * Open only while run is working; the finally block closes it and sets it back to null.
	 */
	private RandomAccessFile randOutputFile;
	/**
	 * When true, run ends without the finish message, so the handler never hears about a task
	 * already taken off the list.
	 */
	private volatile boolean mRemove;
	public static final String TAG = "MCDownloadThread";
	/**
	 * Copies info so the caller's object and this thread's state stay separate.
	 */
	public DownloadThread(DownloadObject info, Handler handler) {
		mHandler = handler;
		mInfo = new DownloadObject(info);
		mInterrupt = false;
		mStatus = Define.TASK_STATUS_PENDING;
		mRemove = false;
	}
	
	public void setThreadStatus(int status) {
		mStatus = status;
	}
	
	public int getThreadStatus() {
		return mStatus;
	}
	
	/**
	 * Asks run to stop at its next check; bRemove true also suppresses the finish message. If this
	 * is called before start, run stops right after opening the file.
	 */
	public void weakInterrupt(boolean bRemove) {
		mInterrupt = true;
		mRemove = bRemove;
		Log.d(Update.TAG, "interrupt");
	}
	
	public boolean isWeakInterrupted() {
		return mInterrupt;
	}
	
	public boolean isRemove() {
		return mRemove;
	}
	
	/**
	 * Copies only size, status and progress under the mInfo lock; URL and save name keep their
	 * construction values.
	 */
	public void setObject(DownloadObject src) {
		synchronized (mInfo) {
			mInfo.mFileSize = src.mFileSize;
			mInfo.mStatus = src.mStatus;
			mInfo.mProgress = src.mProgress;
		}
	}
	
	/**
	 * Returns a fresh copy taken under the lock, so callers never share the object that run
	 * updates.
	 */
	public DownloadObject getObject() {
		DownloadObject info;
		synchronized (mInfo) {
			info = new DownloadObject(mInfo);
		}
		return info;
	}
	
	/**
	 * Used to decide whether a resume is possible: recorded progress means nothing without the
	 * partial file on disk.
	 */
	private boolean checkTempFile(DownloadObject obj) {
		File f = new File(Common.addFileSuffix(obj.mSaveFileName));
		return f.exists();
	}
	
	/**
	 * The message carries only the URL; TaskManager finds the task by it and reads the status
	 * through getObject.
	 */
	private void onFinished() {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("URL", getObject().mUrl);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	public void run() {
		// A partial wake lock keeps the CPU awake during the transfer; it is released last in the
		// finally block.
		WakeLock wakeLock = null;
		 // try to get power management service
		PowerManager pm = (PowerManager)MyApp.getContext().getSystemService(Context.POWER_SERVICE);
		if(null != pm)
		{
			// and use the service to create a new
			// Partial WakeLock the lock with only the CPU
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);   
			if (null != wakeLock)
			{
				// acquire the wake lock
				wakeLock.acquire();
    	    }
    	}
		setThreadStatus(Define.TASK_STATUS_RUNNING);
		// Working copy: status and progress change here first and are then published with
		// setObject.
		DownloadObject obj = getObject();
		long startPosition = 0;
		HttpClient httpClient = null;
		HttpGet httpRequest = null;
		try {
		// Single pass, do-while(false), so each failure or interrupt can break straight to the
		// cleanup in finally.
		do {
			startPosition = obj.mProgress;
    	    Log.d(Update.TAG, "startPosition->>" + startPosition);
    	    // Resume only when some bytes were recorded and the temp file still exists; otherwise
    	    // any stale temp file is deleted and the download restarts from byte 0.
    	    if(0 < startPosition && checkTempFile(obj) ) {
    	    	Log.d(Update.TAG, "breakpoint start with:" + startPosition);
	    	} else {
	    		//delete
	    		File f = new File(Common.addFileSuffix(obj.mSaveFileName));
	    		f.delete();
	    		startPosition = 0;
	    		Log.d(Update.TAG, "new task");
	    	}
	    	/*
	    	 * Create a cache file 
	    	 */ 
	    	obj.mStatus = Define.OBJECT_STATUS_DOWNLOAD;
	    	// Publishes the downloading status before any network work begins.
	    	setObject(obj);
	    	try {
	    		// Mode rw creates the file if it is missing and keeps existing bytes, so with
	    		// progress 4096 the write position lands at byte 4096, just after the saved part.
	    		randOutputFile = new RandomAccessFile(Common.addFileSuffix(obj.mSaveFileName), "rw");
	    		randOutputFile.seek(startPosition);
	    	} catch (IOException ie) {
	    		obj.mStatus = Define.OBJECT_STATUS_FAILED;
	    		break;
	    	}
	    	/*
    	     * Interrupt
    	     */
    	    if(isWeakInterrupted()) {
    	    	obj.mStatus = Define.OBJECT_STATUS_INTERRUPT;
    	        break;
    	    }
	    	// Interrupt checks sit both before and after execute because the request can block
	    	// until the download timeout.
	    	httpClient = ProxyHttpClient.buildHttpClient(ProxyHttpClient.DOWNLOAD_TIME_OUT);//HttpClient to download
	    	httpRequest = new HttpGet(obj.mUrl);
    	    // Requests everything from startPosition on; a new download asks for bytes=0-.
    	    httpRequest.addHeader("Range", "bytes=" + String.valueOf(startPosition) + "-");
	    	try {
	    		/*
		         * Interrupt
		         */
		        if(isWeakInterrupted()) {
		        	obj.mStatus = Define.OBJECT_STATUS_INTERRUPT;
		            break;
		        }
		        HttpResponse response = httpClient.execute(httpRequest);
		        Log.d(Update.TAG, "execute success");
		        /*
		         * Interrupt
		         */
		        if(isWeakInterrupted()) {
		            obj.mStatus = Define.OBJECT_STATUS_INTERRUPT;
		            break;
		        }
		        int nStatusCode = response.getStatusLine().getStatusCode();
		        Header  rheaders= response.getEntity().getContentType();
		        Header[] headers = response.getAllHeaders();
		        for(int i = 0 ; i < headers.length; i ++) {
		        	Header header = headers[i];
		        	Log.d(Update.TAG, "-->>>  name->" + header.getName() + "   value->" + header.getValue());
		        }
		        Log.d(Update.TAG, "response status code is :" + nStatusCode + "   content type->" + rheaders);
		        // Only 200 and 206 are accepted; any other code ends the pass as failed.
		        if(HttpStatus.SC_OK == nStatusCode || HttpStatus.SC_PARTIAL_CONTENT == nStatusCode) {
		        	String strResponseContentType = null != rheaders ? rheaders.getValue() : null;
	        		if(null != strResponseContentType && strResponseContentType.length() > 0) {
	        			strResponseContentType = strResponseContentType.toLowerCase();
	        			// An HTML content type on a success code is recorded as failed instead of
	        			// being saved as the file.
	        			if(strResponseContentType.contains("/html")) {
	        				obj.mStatus = Define.OBJECT_STATUS_FAILED;
	        				Log.d(Update.TAG, "response was error ->" + nStatusCode + " Content iype is ->" +strResponseContentType);
	        				Log.d(Update.TAG, "shutdown the http client");
	        				break;
	        			}
		        	}
		        	
		            // A plain 200 to a resume carries the whole file, so it is written from byte 0.
		            if(HttpStatus.SC_OK == nStatusCode && 0 < startPosition) {
		            	startPosition = 0;
		            	randOutputFile.setLength(0);
		            }
		            if(0 == startPosition) {
		            	// Size is stored only when writing from byte 0, and is -1 if the server
		            	// sends no length; a resumed request keeps the size recorded earlier.
		            	obj.mFileSize = String.valueOf(response.getEntity().getContentLength());
		            	setObject(obj);
		            	Log.d(Update.TAG, "set file size is:" + response.getEntity().getContentLength());
		            } else {
		                Log.d(Update.TAG, "response content length:" + response.getEntity().getContentLength());
		            }
		            InputStream input = response.getEntity().getContent();
		            byte[] b = new byte[Define.BUFFER_SIZE];
		            int j = 0;	
		            long progress = 0;
		            // Progress is startPosition plus this response's bytes; resuming at 1000 and
		            // reading 500 gives 1500. It is published after every buffer.
		            while( (j = input.read(b))!=-1){
		            	randOutputFile.write(b,0,j);
		                progress+=j;
		                obj.mProgress =(startPosition + progress);
		                Log.e(Update.TAG, "write to file ->>" + obj.mProgress);
		                setObject(obj);
		                /*
		                 * Interrupt
		                 */
		                if(isWeakInterrupted()) {
		                	obj.mStatus = Define.OBJECT_STATUS_INTERRUPT;
		                	Log.d(Update.TAG, "task interrupt ->:" + obj.mProgress);
		                	break;
		                }
		            }
		            // the loop only leaves before the end of the stream when interrupted
		            if(j != -1) {
		    	    	break;
		    	    }
		            // Reached only when read returned -1, meaning the whole stream was written.
		            obj.mStatus = Define.OBJECT_STATUS_SUCCESS;
		            setObject(obj);
		            Log.d(Update.TAG, "download is success");
		        } else {
		        	obj.mStatus = Define.OBJECT_STATUS_FAILED;		        	
		        }
	    	} catch(IOException e) {
	    		// An IOException after weakInterrupt counts as an interrupt, so TaskManager stores
	    		// it as interrupted rather than failed.
	    		if(isWeakInterrupted()) {
		    		obj.mStatus = Define.OBJECT_STATUS_INTERRUPT;
		    	} else {
		    		obj.mStatus = Define.OBJECT_STATUS_FAILED;
		    	}
	    		Log.d(Update.TAG, e.toString());
	    	}
	    	Log.d(Update.TAG, "shutdown the http client");
	    } while (false);
		} finally {
	    	// Runs on every exit path: breaks, normal end and unchecked exceptions.
	    	if(null != httpClient) {
	    		httpClient.getConnectionManager().shutdown();
	    	}
	    	if(null != httpRequest) {
	    		httpRequest.abort();
	    	}
		    if(null != randOutputFile) {
		    	try {
		    		randOutputFile.close();
		    	} catch(IOException e) {
		    		Log.e(Update.TAG, e.toString());
		    	}
		    	randOutputFile = null;
		    }
		    // Final publish, so the handler reads the last status and progress through getObject.
		    setObject(obj);
		    // Removed tasks report nothing; every other task sends exactly one finish message.
		    if(!isRemove()) {
		    	Log.i(Update.TAG, "interrupt the task");
		    	onFinished();
		    } else {
		    	Log.i(Update.TAG, "remove the task");
		    }
		    //release wakelock
		    if (null != wakeLock)
		    {
		    	wakeLock.release();
		    }
		}
	}
}
