/*
 * Makes sure a local file matches the content at a URL and reports the result to a Handler as one
 * of two message ids. If the file exists, its length is compared with the length reported by the
 * network and the file is downloaded again when they differ; a missing file is always downloaded.
 * stop sets a volatile flag that the download checks between steps and after each chunk; a stopped
 * run removes any partial file and posts no message. The reset overloads clear that flag or swap
 * the URL, file, handler or message ids, so one worker can be run again.
 */
package com.project.mediacenter.files;

import android.os.Handler;

import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.ProxyHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 处理单一文件下载. 
 */
public class DownloadWorker implements Runnable {
	private String mUrl;
	private String mFileName;
	/**
	 * Written by stop on another thread and read by the thread running run, hence volatile.
	 */
	private volatile boolean mBreak = false;
	private Handler mHandler;
	private int mMsgSuccessful;
	private int mMsgFailed;

	public DownloadWorker(String url, String fileName, Handler handler, int msgSuccessful, int msgFailed) {
		mUrl = url;
		mFileName = fileName;
		mBreak = false;
		mHandler = handler;
		mMsgSuccessful = msgSuccessful;
		mMsgFailed = msgFailed;
	}

	public void stop() {
		mBreak = true;
	}

	public void reset() {
		mBreak = false;
	}

	/**
	 * Only swaps the message ids; unlike the other overloads it leaves the stop flag as it is.
	 */
	public void reset(int mMsgSuccessful, int mMsgFailed) {
		this.mMsgSuccessful = mMsgSuccessful;
		this.mMsgFailed = mMsgFailed;
	}

	public void reset(Handler handler) {
		this.mHandler = handler;
		this.mBreak = false;
	}

	public void reset(String url, String fileName) {
		mUrl = url;
		mFileName = fileName;
		mBreak = false;
	}

	/**
	 * For example, an existing 2000-byte file against a reported 2048 is downloaded again; against
	 * 2000 it succeeds without a download; a reported length of zero or less fails and leaves the
	 * file alone.
	 */
	private boolean checkMainXMLFile() {
		File xmlFile = new File(mFileName);
		boolean checkFlag = true;
		if (xmlFile.exists()) {
			int fileLength = Common.getFileLengthFromNet(mUrl);
			if (fileLength > 0) {
				if (xmlFile.length() != fileLength)
					checkFlag = downloadFile();
			} else {
				checkFlag = false;
			}
		} else {
			checkFlag = downloadFile();
		}
		return checkFlag;
	}

	/**
	 * Exceptions are swallowed, so a run that throws sends no message, just as a stopped one.
	 */
	public void run() {
		try {
			boolean checkFlag = checkMainXMLFile();
			if (mBreak)
				return;
			if (mHandler != null) {
				if (checkFlag) {
					mHandler.sendEmptyMessage(mMsgSuccessful);
				} else {
					mHandler.sendEmptyMessage(mMsgFailed);
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean downloadFile() {
		InputStream in = null;
		FileOutputStream fos = null;
		File dest = null;
		boolean result = false;
		int c;
		long currentSize = 0;
		try {
			in = ProxyHttpClient.getContentStream(mUrl);
			// Thread.interrupted also clears the interrupt flag, so an interrupt is acted on once
			// here and then returns false.
			if (mBreak || Thread.interrupted())
				return false;
			if (in == null) {
				// A failed or html answer is a failure; the existing file is left untouched.
				return false;
			}
			dest = new File(mFileName);
			// The old file is deleted before the new body is written, so a failed write leaves no
			// file at all.
			if (dest.exists()) {
				if (!dest.delete()) {
					return false;
				}
			}
			if (!dest.createNewFile())
				return false;
			if (mBreak || Thread.interrupted()) {
				dest.delete();
				return false;
			}
			fos = new FileOutputStream(dest);
			byte[] b = new byte[1024];
			while ((c = in.read(b)) != -1) {
				fos.write(b, 0, c);
				currentSize += c;
				// The stop and interrupt checks run after every 1024-byte chunk, so a stop takes
				// effect within one read.
				if (mBreak || Thread.interrupted()) {
					fos.close();
					fos = null;
					dest.delete();
					return false;
				}
			}

			result = true;
		} catch (Exception e) {
			if (dest != null)
				dest.delete();
			result = false;
		} finally {
			// Flush and close errors are ignored, so they do not change a result that was already
			// set.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

}
