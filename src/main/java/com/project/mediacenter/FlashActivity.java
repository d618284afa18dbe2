/*
 * Splash screen that waits for external storage, starts the application's background
 * initialization and then moves on to MediaBrowserList. When storage is present, an idle handler
 * starts init() once the main queue first goes idle; otherwise a no-card layout is shown, and a
 * media-mounted broadcast starts init() later. init() hands mHandler to MyApp and posts a 5 s
 * timeout. Success cancels the timeout and opens the list, while the timeout aborts the task
 * through MyApp.clear() and closes the splash.
 */
package com.project.mediacenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mediacenter.common.Common;
import com.project.mediacenter.files.MediaBrowserList;

public class FlashActivity extends Activity {
	private ImageView mAnimation;

	/**
	 * Set when storage is seen available in onResume or by the receiver, so the mount broadcast
	 * starts init() only when storage was missing at resume, and only on the first broadcast.
	 */
	private boolean mReceived = false;

	private String TAG = "MpListFileEmptyActivity";

	public static final int MSG_SUCCESSED = 0;
	public static final int MSG_FAILED = 1;
	public static final int MSG_INIT_TIME_OUT = 3;
	/**
	 * Message codes come from MyApp.ATWInitialize (it sends MSG_SUCCESSED) and from the 5 s
	 * timeout posted in init().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESSED:
				initialized();
				break;
			case MSG_FAILED:
				failed();
				break;
			case MSG_INIT_TIME_OUT:
				failed();
				break;
			}
		}
	};

	/**
	 * Clearing the handler first drops the pending timeout, which would otherwise call failed()
	 * and clear MyApp after the switch; the zero animations make the splash vanish with no
	 * transition.
	 */
	private void initialized() {
		Log.d("TAG", "initialized was success");
		mHandler.removeCallbacksAndMessages(null);

		Intent intent = new Intent();
		intent.setClass(this, MediaBrowserList.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}


	private void failed() {
		Log.d("TAG", "initialize was failed");
		// Stops the init task, so a late success cannot open the list after the splash has gone.
		mHandler.removeCallbacksAndMessages(null);
		((MyApp) getApplicationContext()).clear();
		finish();
	}


	/**
	 * The timeout is 1000 * 5 = 5000 ms; if no success message arrives first, the init task is
	 * stopped and the activity finishes.
	 */
	private void init() {
		// MyApp runs the work on its own single thread and reports back through mHandler, which
		// was created on the main thread, so the result is handled there.
		MyApp app = (MyApp) getApplicationContext();
		app.initialize(mHandler);
		mHandler.sendEmptyMessageDelayed(MSG_INIT_TIME_OUT, 1000 * 5);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("TAG", "---------MCenter--------------------------");

		// Returning false removes the idle handler after one run; if storage is missing at that
		// moment, nothing starts here and the mount receiver has to start init() instead.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				Log.e("TAG", "IdleHandler->queueIdle");
				if (Common.isExternalDirectoryAvailable()) {
					Log.d("TAG", "start init");
					if (mAnimation != null) {
						Common.startAnimation_RepeatRotate(mAnimation);
					}
					init();
				}
				return false;
			}
		});
		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Common.isExternalDirectoryAvailable()) {
			setContentView(R.layout.main);
			mAnimation = (ImageView) findViewById(R.id.buffering);

		} else {

			setContentView(R.layout.no_sd_card);
			TextView text = (TextView) findViewById(R.id.ErrorMessageTextView);
			text.setText(getResources().getString(R.string.msg_invalid_SDcard));
		}

		// Media broadcasts carry a file URI, so the filter needs the file scheme to match them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mReceiver, filter);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver is not leaked.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	protected void onResume() {
		String status = Environment.getExternalStorageState();
		Log.d(TAG, "onResume : String status = Environment.getExternalStorageState() : " + status);

		if (Common.isExternalDirectoryAvailable()) {
			mReceived = true;
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {


		super.onBackPressed();

		// The default back handling has already finished the splash; clearing MyApp aborts the
		// init task so it cannot report success to a closed screen.
		MyApp app = (MyApp) getApplicationContext();
		app.clear();

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		Log.e("TAG", "FlashActivity->onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Asks the launcher, through its install-shortcut broadcast, for a home-screen icon that
	 * starts this activity by its local class name; the duplicate extra set to false asks it not
	 * to add a second icon.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		shortcut.putExtra("duplicate", false);

		ComponentName comp = new ComponentName(getPackageName(), "." + getLocalClassName());

		Log.d("TAG", getPackageName() + "." + getLocalClassName());
		shortcut.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));

		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		Log.d("TAG", "addShortcut->sendBroadcast");
		sendBroadcast(shortcut);
	}

	/**
	 * Both buttons have empty listeners, so either one just closes the dialog.
	 */
	private void doYouWantQuit() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.dialog_alert_title))
				.setMessage(getResources().getString(R.string.msg_sure_want_quit_has_task))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						})
				.setNeutralButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						})
				.show();

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Later mounts, or a mount after storage was already seen, are ignored.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (!mReceived) {
					mReceived = true;
					init();
				}
			}
		}
	};
}
