/*
 * Trampoline activity that finishes itself at once and starts FlashActivity in a new task as a
 * launcher-style main intent. Its private helpers read the system's task and process lists.
 * isRunning() looks for a task based on MediaBrowserList. startRoot() uses that result to choose
 * between restarting the package and starting its launch intent. getRunningTasksInfo() logs
 * running tasks, processes and recent tasks.
 */
package com.project.mediacenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class ShadowActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() only marks the activity to close once onCreate returns, so the startActivity
		// below still runs from this activity's context.
		finish();

		Log.e("TAG", "onCreate()");
		Intent intent_flash = new Intent(this, FlashActivity.class);
		intent_flash.setAction(Intent.ACTION_MAIN);
		intent_flash.addCategory(Intent.CATEGORY_LAUNCHER);
		// With MAIN/LAUNCHER, these flags make the start behave like a launcher tap: an existing
		// task for the app is brought to the front, and reset if needed.
		intent_flash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_flash.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.startActivity(intent_flash);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	/**
	 * Resolves this package's launcher activity and starts it in a new task, resetting that task
	 * if it is brought forward.
	 */
	private void startLaunchIntent() {

		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("com.project.mediacenter");
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * If a task based on MediaBrowserList exists, the package is restarted through
	 * ActivityManager.restartPackage; otherwise the launch intent is started without the flags
	 * that startLaunchIntent adds.
	 */
	private void startRoot() {

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (isRunning()) {
			Log.e("TAG", "activityManager.restartPackage(com.project.mediacenter)");
			activityManager.restartPackage("com.project.mediacenter");

		} else {
			Log.e("TAG", "packageManager.getLaunchIntentForPackage(com.project.mediacenter)");

			PackageManager packageManager = getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage("com.project.mediacenter");
			startActivity(intent);



		}

	}

	/**
	 * Scans up to 1000 running tasks and returns true at the first whose base activity's short
	 * class name is .MediaBrowserList, logging each task it passes over; short names are relative
	 * to the package, so a class from elsewhere would not match.
	 */
	private boolean isRunning() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> services = activityManager
				.getRunningTasks(1000);

		Log.d("TAG", "services.size()=" + services.size());

		Iterator<ActivityManager.RunningTaskInfo> iter = services.iterator();

		while (iter.hasNext()) {
			ActivityManager.RunningTaskInfo runingTasks = iter.next();
			String _id = runingTasks.id + "";
			String BaseActivityname = runingTasks.baseActivity
					.getShortClassName();
			String TopActivityname = runingTasks.topActivity
					.getShortClassName();
			if (".MediaBrowserList".equals(BaseActivityname)) {
				Log.e("TAG", "_id->" + _id
						+ "   BaseActivityname->" + BaseActivityname
						+ "   TopActivityname->" + TopActivityname);
				return true;
			} else {
				Log.d("TAG", "_id->" + _id
						+ "   BaseActivityname->" + BaseActivityname
						+ "   TopActivityname->" + TopActivityname);
			}
		}
		Log.e("TAG",
				"1111111111111111111111111111111111111111111111111111111111111111");
		return false;
	}

	/**
	 * Logs three views in turn, split by marker lines: running tasks with their activity counts,
	 * running processes with reason and importance names (this app's process at error level, the
	 * others at debug), and recent tasks that still resolve to an activity.
	 */
	private void getRunningTasksInfo() {
		Log.e("TAG",
				"getRunningTasksInfo=>0000000000000000000000000000000000000000000");
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> services = activityManager
				.getRunningTasks(1000);

		Log.d("TAG", "services.size()=" + services.size());

		Iterator<ActivityManager.RunningTaskInfo> iter = services.iterator();

		while (iter.hasNext()) {
			ActivityManager.RunningTaskInfo runingTasks = iter.next();
			String _id = runingTasks.id + "";
			String BaseActivityname = runingTasks.baseActivity
					.getShortClassName();
			String TopActivityname = runingTasks.topActivity
					.getShortClassName();

			Log.d("TAG", "_id->" + _id + "   runingTasks.numRunning->"
					+ runingTasks.numRunning + "   BaseActivityname->"
					+ BaseActivityname + "   TopActivityname->"
					+ TopActivityname);
		}

		Log.e("TAG",
				"1111111111111111111111111111111111111111111111111111111111111111");
		List<ActivityManager.RunningAppProcessInfo> applicaitonInfo = activityManager
				.getRunningAppProcesses();

		String strimportanceReasonCode = "";
		String strimportance = "";
		for (ActivityManager.RunningAppProcessInfo item : applicaitonInfo) {
			strimportanceReasonCode = "";
			// Any other reason code leaves the string empty.
			if (item.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE) {
				strimportanceReasonCode = "REASON_SERVICE_IN_USE";
			} else if (item.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE) {
				strimportanceReasonCode = "REASON_PROVIDER_IN_USE";
			} else if (item.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
				strimportanceReasonCode = "REASON_UNKNOWN";
			}

			strimportance = "";
			// Maps the importance levels, foreground to empty, to their names; other values log as an empty
			// string.
			if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				strimportance = "IMPORTANCE_FOREGROUND";
			} else if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				strimportance = "IMPORTANCE_VISIBLE";
			} else if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				strimportance = "IMPORTANCE_SERVICE";
			} else if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				strimportance = "IMPORTANCE_BACKGROUND";
			} else if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
				strimportance = "IMPORTANCE_EMPTY";
			}

			if ("com.project.mediacenter".equals(item.processName)) {
				for (int i = 0; i < item.pkgList.length; i++) {
					Log.e("TAG", "item.pkgList-> " + i + "  ->"
							+ item.pkgList[i]);
				}
				Log.e("TAG", "   item.processName->" + item.processName
						+ "   item.pid->" + item.pid
						+ "   item.importanceReasonCode->"
						+ strimportanceReasonCode + "   item.importance->"
						+ strimportance);
			} else {
				for (int i = 0; i < item.pkgList.length; i++) {
					Log.d("TAG", "item.pkgList-> " + i + "  ->"
							+ item.pkgList[i]);
				}
				Log.d("TAG", "   item.processName->" + item.processName
						+ "   item.pid->" + item.pid
						+ "   item.importanceReasonCode->"
						+ strimportanceReasonCode + "   item.importance->"
						+ strimportance);
			}
		}
		Log.e("TAG",
				"2222222222222222222222222222222222222222222222222222222222222222222222");
		// Up to 200 recent tasks, with flags 0.
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
				.getRecentTasks(200, 0);



		int numTasks = recentTasks.size();
		ActivityManager.RecentTaskInfo info;
		Intent intent;
		PackageManager pm = getPackageManager();

		for (int i = 0; i < numTasks; i++) {
			info = recentTasks.get(i);
			// origActivity, when present, replaces the copied intent's component; the flag rewrite
			// clears RESET_TASK_IF_NEEDED and sets NEW_TASK, so for example 0x10200000 becomes
			// 0x10000000.
			intent = new Intent(info.baseIntent);
			if (info.origActivity != null) {
				intent.setComponent(info.origActivity);
			}
			intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			// Tasks whose intent no longer resolves to an activity are skipped without logging.
			if (pm.resolveActivity(intent, 0) != null) {
				Log.d("TAG", "intent.getComponent().getPackageName()->"
						+ intent.getComponent().getPackageName());
			}

		}


	}

}
