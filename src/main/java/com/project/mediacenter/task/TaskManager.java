/*
 * Keeps the list of download threads, looked up by URL, and turns their finish messages into
 * database updates, file renames and listener events. start stores the object and launches a
 * thread. Each thread's message reaches the handler, which marks the thread finished and acts on
 * the object status. reset either asks a running thread to stop or replaces a stopped one with a
 * fresh thread that resumes from its last progress. delete stops a task, takes it off the list and
 * erases its record and temp file. The handler uses the looper of the thread that first calls
 * getInstance.
 */
package com.project.mediacenter.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.common.Update;
import com.project.mediacenter.database.Database;

import java.io.File;
import java.util.ArrayList;

public final class TaskManager {

	private static TaskManager mInstance;
	private ArrayList<DownloadThread> mTaskList;
	private ArrayList<ITaskEventListener> mEventListeners;	
	/**
	 * A URL that is no longer listed, for example after delete or clear, is only logged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if(null != b) {
				String url = b.getString("URL");
				int index = indexOf(url);
				if(index > -1) {
					DownloadObject obj = getObjectInfo(index);					
					Log.e(Update.TAG, "set status befor:"+ obj.mFileSize + "  progress: " + obj.mProgress+ " status"+mTaskList.get(index).getThreadStatus());
					// Marking the thread finished before dispatch lets isRunning treat it as
					// stopped, so a later reset restarts it.
					mTaskList.get(index).setThreadStatus(Define.TASK_STATUS_FINISHED);
					Log.e(Update.TAG, "set status after:"+ obj.mFileSize + "  progress: " + obj.mProgress+ " status"+mTaskList.get(index).getThreadStatus() + " is delete=> " + mTaskList.get(index).isRemove());
					Log.e(Update.TAG, "object status is :" +obj.mStatus);
					// Interrupted and failed results only save the object; success also takes it
					// off the list and renames the file. Any other status only marks the thread
					// finished.
					if(Define.OBJECT_STATUS_INTERRUPT == obj.mStatus) {
						interrupt(obj);
					} else if(Define.OBJECT_STATUS_FAILED == obj.mStatus) {
						failed(obj);
					} else if(Define.OBJECT_STATUS_SUCCESS == obj.mStatus) {
						finished(obj);
					}
					
					Log.d(Update.TAG, "task was finished ->>" + url);
				} else {
					Log.e(Update.TAG, "handle message failed ->>" + url + " time is " + System.currentTimeMillis());
				}
			}
		}
	}; 
	
	/**
	 * Event types: Define.EVENT_ADD, EVENT_START, EVENT_REMOVE and EVENT_FINISHED.
	 */
	public interface ITaskEventListener {
		public void OnEventOccured(int type, Object obj);
	}

	private TaskManager(){
		mTaskList = new ArrayList<DownloadThread>(5);
		mEventListeners = new ArrayList<ITaskEventListener>(3);
	} 
	
	/**
	 * Lazily creates the single instance; synchronized so two first calls cannot build two
	 * managers.
	 */
	public synchronized static TaskManager getInstance() {
		if(null == mInstance)
			mInstance = new TaskManager();
		return mInstance;
	}
	
	/**
	 * Threads are stopped without the remove flag, so each still messages the old handler, which
	 * finds the list empty and only logs.
	 */
	public void clearInstance() {
		mEventListeners.clear();
		clear();
		mInstance = null;
	}
	
	public void addEventListener(ITaskEventListener listener) {
		mEventListeners.add(listener);
	}
	
	public void removeEventListener(ITaskEventListener listener) {
		mEventListeners.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the caller's thread.
	 */
	private void sendEventMessage(int type, Object obj) {
		for(ITaskEventListener li : mEventListeners) {
			li.OnEventOccured(type, obj);
		}
	}
	
	public void clear() {
		for(int i = getCount() -1; i >=0; --i)
			mTaskList.get(i).weakInterrupt(false);
		mTaskList.clear();
	}
	
	/**
	 * Same test as indexOf(obj) >= 0, comparing URLs of snapshot copies.
	 */
	public boolean isExist(DownloadObject obj) {
		boolean bExist = false;
		for(DownloadThread task:mTaskList) {
			DownloadObject t = task.getObject();
			if(t.mUrl.equals(obj.mUrl)) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}
	
	/**
	 * A thread that never started (pending) or has reported back (finished) counts as not
	 * running; running and any other status count as running.
	 */
	private boolean isRunning(int index) {
		boolean bRet = true;
		Log.d(Update.TAG, "task current status is :"+mTaskList.get(index).getThreadStatus() + "  address is:" + String.valueOf(mTaskList.get(index)));
		if(mTaskList.get(index).getThreadStatus() == Define.TASK_STATUS_PENDING) {
			bRet = false;
		} else if(mTaskList.get(index).getThreadStatus() == Define.TASK_STATUS_RUNNING 
				&& !mTaskList.get(index).isInterrupted()){
			bRet = true;
		} else if(mTaskList.get(index).getThreadStatus() == Define.TASK_STATUS_INTERRUPTED) {
			bRet = false;
		}
		else {
			bRet = mTaskList.get(index).getThreadStatus() != Define.TASK_STATUS_FINISHED;
		}
		return bRet;
	}
	
	public int getCount() {
		return mTaskList.size();
	}
	public int indexOf(DownloadObject obj) {
		return indexOf(obj.mUrl);
	}
	/**
	 * Linear scan that returns the first index whose URL equals str, or -1 when none does.
	 */
	public int indexOf(String str) {
		int nRet = -1;
		for(int i = 0 ; i < mTaskList.size(); ++i) {
			DownloadObject obj = mTaskList.get(i).getObject();
			if(obj.mUrl.equals(str)) {
				nRet = i;
				break;
			}
		}
		return nRet;
	}
	/**
	 * Returns a copy of the task's object, or null when the index is out of range.
	 */
	public DownloadObject getObjectInfo(int nIndex) {
		DownloadObject obj = null;
		if(mTaskList.size() > 0 && nIndex >= 0 && nIndex < mTaskList.size()) 
			obj = mTaskList.get(nIndex).getObject();
		return obj;
	}
	
	public DownloadObject getObjectInfo(String str) {
		DownloadObject obj = null;
		if(null != str) {
			int nIndex = indexOf(str);
			if(mTaskList.size() > 0 && nIndex >= 0 && nIndex < mTaskList.size()) 
				obj = mTaskList.get(nIndex).getObject();
		}
		return obj;
	}

	/**
	 * Adds a pending thread without starting it and does not check for a duplicate URL; indexOf
	 * would then find only the first.
	 */
	public DownloadThread add(DownloadObject info){
		Log.d(Update.TAG, "just add Task to list: " + info.mUrl);
		DownloadThread dTask = new DownloadThread(info, mHandler);
		mTaskList.add(dTask);
		sendEventMessage(Define.EVENT_ADD, info);
		return dTask;
	}
	
	public void start(DownloadObject info) {
		Log.d(Update.TAG, "start task : " + info.mUrl + "    save file name is:" + info.mSaveFileName);
		// A new start always begins from zero and is stored as added before the thread runs.
		info.mProgress = 0;
		info.mStatus = Define.OBJECT_STATUS_ADD;
		Database.getInstance().db().addObject(info);
		DownloadThread task = add(info);
		// EVENT_START is sent after start, so by then the thread may already be running.
		task.start();
		sendEventMessage(Define.EVENT_START, info);
		return;
	}
	
	/**
	 * The new thread copies the old one's progress, so it resumes when the temp file still exists;
	 * the old thread is dropped from the list.
	 */
	private void restart(int nIndex) {
		if(mTaskList.size() <= 0 || nIndex < 0 || nIndex >= mTaskList.size())
			return;
		Log.d(Update.TAG, "restartTask .index of: " + nIndex);
		DownloadObject obj = mTaskList.get(nIndex).getObject();
		DownloadThread t = new DownloadThread(obj, mHandler);
		mTaskList.set(nIndex, t);
		t.start();
		return;
	}
	
	/**
	 * Returns true only when a new thread was started. A running task is only asked to stop and
	 * false is returned; a reset after its finish message then restarts it.
	 */
	public boolean reset(int nIndex) {
		if(mTaskList.size() <= 0 || nIndex < 0 || nIndex >= mTaskList.size()) {
			Log.d(Update.TAG, "resetTask is failed , index of:" + nIndex);
			return false;
		}
		DownloadObject obj = TaskManager.getInstance().getObjectInfo(nIndex);
		if(obj == null)
			return false;
		/*
		 * interrupt to stop
		 */
		if(TaskManager.getInstance().isRunning(nIndex)) {
			Log.d(Update.TAG, "resetTask :" + nIndex + " to stop");
			mTaskList.get(nIndex).weakInterrupt(false);
			return false;
		} else {
			Log.d(Update.TAG, "resetTask :" + nIndex + " to restart");
			restart(nIndex);
			return true;
		}
	}
	
	/**
	 * Listeners receive the copy taken before removal.
	 */
	private void  remove(int nIndex) {
		if(nIndex < 0 || nIndex >= mTaskList.size())
			return;
		Log.e(Update.TAG, "remvoe task ->>");
		DownloadObject obj = getObjectInfo(nIndex);
		mTaskList.remove(nIndex);
		sendEventMessage(Define.EVENT_REMOVE, obj);
	}
	
	/**
	 * The remove flag is set first so the thread sends no finish message; then the list entry, the
	 * database row and the temp file are removed.
	 */
	public void delete(int nIndex) {
		if(nIndex < 0 || nIndex >= mTaskList.size())
			return;
		mTaskList.get(nIndex).weakInterrupt(true);
		DownloadObject info = mTaskList.get(nIndex).getObject();
		remove(nIndex);
		Database.getInstance().db().deleteObject(info);//delete from database
		File f = new File(Common.addFileSuffix(info.mSaveFileName));
		f.delete();
	}
	
	/**
	 * Takes the task off the list by URL, stamps the time, saves it, then renames the suffixed
	 * temp file to the plain save name.
	 */
	private void finished(DownloadObject obj) {
		Log.e(Update.TAG, "taskFinished =>" + obj.mSaveFileName);
		remove(indexOf(obj));
		obj.mDateTime = Common.formatDateTime();
		Database.getInstance().db().setObject(obj);//modify in database
		File f = new File(Common.addFileSuffix(obj.mSaveFileName));
		f.renameTo(new File(Common.removeFileSuffix(obj.mSaveFileName)));
		sendEventMessage(Define.EVENT_FINISHED, obj);	
	}
	
	/**
	 * Saves the interrupted status and progress so a later reset can resume from them.
	 */
	private void interrupt(DownloadObject obj) {
		Database.getInstance().db().setObject(obj);//modify in database
	}
	
	/**
	 * Saves the failed status with whatever progress was reached.
	 */
	private void failed(DownloadObject obj) {
		Database.getInstance().db().setObject(obj);//modify in database
	}
}
