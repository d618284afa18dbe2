/*
 * Base activity for an audio player screen: it binds to AudioPlayerService through the
 * IPlayerService binder and mirrors playback on optional buttons, a seek bar and two time labels.
 * Subclasses fill in the view fields and override canOp and the ...MC hooks; with the default
 * canOp every operation is skipped and the labels read 00:00. While the service reports the
 * started status, a handler ticks every IDLE_DELAY ms, calling onServiceMonitorMC (refreshUI by
 * default) and rescheduling itself. play, next and prior start this loop; pause, stop and onStop
 * end it. Service broadcasts go to onBroadcastReceivedMC, and any RemoteException ends the app
 * through MyApp.forceExit.
 */
package com.project.mediacenter.player_audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;

public class APActivity extends Activity {
	protected ImageButton mBtnPlay;
	protected ImageButton mBtnPrevious;
	protected ImageButton mBtnNext;
	
	protected SeekBar mPlayProgress;
	protected TextView mTxtPlayTime;
	protected TextView mTxtSongTime;
	protected ImageView mBtnFavorite;
	
	/**
	 * True for a streamed source: this turns on the buffer bar and turns off seeking and the live
	 * time label while the thumb is dragged.
	 */
	protected boolean mIsOnline = false; 
	/**
	 * Set while the user drags the thumb, so refreshUI leaves the progress where the finger is.
	 */
	private boolean mSeeking = false;
	
	private static final int IDLE_DELAY = 1000;
	
	// service
	protected IPlayerService mPlayerService = null;
	/**
	 * Created on the thread that builds the activity, so ticks and UI refreshes run on the UI
	 * thread. Each tick refreshes and then reschedules itself, forming a loop that only
	 * stopMonitorMessage breaks.
	 */
	private Handler mMonitorHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			onServiceMonitorMC();
			startMonitorMessage();
		}
	};
	
	/**
	 * Copies duration and position from the service into the seek bar, then formats both for the
	 * labels. If the gate is closed, there is no service, or the duration is not positive, both
	 * labels fall back to 00:00.
	 */
	protected void refreshUI() {
		try {
			if(canOp()==false || mPlayerService==null || mPlayerService.duration()<=0) {
				if(mTxtPlayTime!=null) mTxtPlayTime.setText("00:00");
				if(mTxtSongTime!=null) mTxtSongTime.setText("00:00");
				return;
			}
		
			if(mPlayProgress != null) {
				// reset max position
				mPlayProgress.setMax((int) mPlayerService.duration());
				
				// reset current position, unless the user is dragging the thumb
				if(!mSeeking) mPlayProgress.setProgress((int)mPlayerService.position());
				
				// reset buffer position
				if(mIsOnline) {
					// The buffer percentage is scaled to the bar's range; for example, 40% of a
					// max of 200000 gives 80000.
					mPlayProgress.setSecondaryProgress(mPlayerService.getBufferPercentage() * mPlayProgress.getMax() / 100);
				} else {
					mPlayProgress.setSecondaryProgress(0);
				}
				
				// The labels are read back from the bar, so they match what it shows, including a
				// thumb held during a drag.
				if(mTxtPlayTime!=null) mTxtPlayTime.setText(Common.getDurationTimeString(mPlayProgress.getProgress(),true));
				if(mTxtSongTime!=null) mTxtSongTime.setText(Common.getDurationTimeString(mPlayProgress.getMax(),true));
			} else {
				if(mTxtPlayTime!=null) mTxtPlayTime.setText("00:00");
				if(mTxtSongTime!=null) mTxtSongTime.setText("00:00");
			}
			
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	/**
	 * Clearing first keeps at most one tick pending, however often this is called.
	 */
	protected void startMonitorMessage() {
		stopMonitorMessage();
		mMonitorHandler.sendMessageDelayed(mMonitorHandler.obtainMessage(), IDLE_DELAY);
	}
	
	protected void stopMonitorMessage() {
		mMonitorHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
    public void onCreate(Bundle icicle) { 
		Log.e("TAG","APActivitiy->onCreate");
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The start hook runs before any bind. bindServiceMC passes no auto-create flag, so a
		// connection arrives only once the service is running.
		startServiceMC();
		registerReceiverMC();
		
		View.OnClickListener onBtnClick = new View.OnClickListener(){
			public void onClick(View v) {
				onControlButtonClick(v);
			}
		}; 
		
		// Listeners attach only to views that are already non-null, so subclasses must look up
		// their views before calling super.onCreate.
		if(mBtnPlay!=null)
			mBtnPlay.setOnClickListener(onBtnClick);
				
		if(mBtnPrevious!=null)
			mBtnPrevious.setOnClickListener(onBtnClick);
				
		if(mBtnNext!=null)
			mBtnNext.setOnClickListener(onBtnClick);

		if(mPlayProgress!=null) {
			// The range stays empty until refreshUI applies the service's duration; the getMax()>0
			// checks below block seeking until then.
			mPlayProgress.setMax(0);
			mPlayProgress.setProgress(0);
			mPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(fromUser==true&&mIsOnline==false)
					{
						if(mTxtPlayTime!=null) mTxtPlayTime.setText(Common.getDurationTimeString(progress,true));
					}
				}

				// Seeks to the thumb's current spot on touch down and again to the final spot on
				// release. Both seeks are skipped for online sources and before a duration is
				// known.
				public void onStartTrackingTouch(SeekBar seekBar) {
					mSeeking = true;
					try {
						if(mIsOnline==false && mPlayerService!=null) {
							if(mPlayProgress!=null && mPlayProgress.getMax()>0)
								mPlayerService.seek(mPlayProgress.getProgress());
						}
					} catch (RemoteException e) {
						MyApp.forceExit();
					}
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					mSeeking = false;
					try {
						if(mIsOnline==false && mPlayerService!=null) {
							if(mPlayProgress!=null && mPlayProgress.getMax()>0)
								mPlayerService.seek(mPlayProgress.getProgress());
						}
					} catch (RemoteException e) {
						MyApp.forceExit();
					}
				}
				
			});
		}
		
		super.onCreate(icicle);
	}

	@Override
	public void onStart() {
		Log.e("TAG","APActivitiy->onStart");
		
		// Binding is asynchronous, so on the first start mPlayerService is still null below and
		// the monitor starts from onServiceConnected instead. Later starts reuse the binder kept
		// from before.
		if(mPlayerService==null) {
			if(bindServiceMC()==true)
				Log.d("TAG", "service bind was successed");
			else
				Log.d("TAG", "service bind was failed");
		}
		
		try {
			// The started status is treated as playing, and the monitor runs only then, matching
			// the play/pause toggle below.
			if (mPlayerService!=null && mPlayerService.getStatus()==AudioPlayerService.PLAY_STATUS_STARTED){
				Log.e("TAG","start moniter was success");
				stopMonitorMessage();
				startMonitorMessage();
			}
			else 
			{
				Log.e("TAG","start moniter was failed");
				stopMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.e("TAG","APActivitiy->onStop");
		
		// The tick loop halts while the screen is hidden; onStart resumes it if the service is
		// still playing.
		stopMonitorMessage();
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.e("TAG","APActivitiy->onDestroy");
		
		// Both are undone only here, so the binding made in onStart survives stop/start cycles.
		unregisterReceiverMC();
		unbindServiceMC();
		
		super.onDestroy();
	}
	
	// receiver
	private void registerReceiverMC() {
		Log.e("TAG","APActivitiy->registerReceiver");
			
		IntentFilter i = new IntentFilter();
		// Senders must broadcast these exact action strings for onBroadcastReceivedMC to receive
		// them.
		i.addAction("com.project.mediacenter.playcomplete");
		i.addAction("com.project.mediacenter.asyncopencomplete");
		i.addAction("com.project.mediacenter.service_stop");
		i.addAction("com.project.mediacenter.service_play");
		i.addAction("com.project.mediacenter.service_pause");
		i.addAction("com.project.mediacenter.service_error"); 
		i.addAction("com.project.mediacenter.service_song_stop");
		i.addAction("com.project.mediacenter.file_not_exist");
		i.addAction("com.project.mediacenter.it_is_sleep_time");
		
        registerReceiver(br, i);
	}
	
	private void unregisterReceiverMC() {
		Log.e("TAG","APActivitiy->unregisterReceiver");
		unregisterReceiver(br);
	}
	
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("TAG","APActivity->BroadcastReceiver");
			
			onBroadcastReceivedMC(context, intent);
		}
	};
	
	// service
	private boolean mBound = false;
	private boolean bindServiceMC() {
		Log.e("TAG","APActivitiy->bindService");
		ContextWrapper cw = new ContextWrapper(this);
		// mBound records whether bindService accepted the request; unbindServiceMC uses it to
		// decide whether to unbind.
		return mBound = cw.bindService(new Intent().setClass(cw, AudioPlayerService.class), sc, 0);
	}
	
	private void unbindServiceMC() {
		Log.e("TAG","APActivitiy->unbindService");
		// A bind still waiting for the service, or left after a disconnect, is released too.
		if(mBound) {
			Log.d("TAG", "call unbindService");
			unbindService(sc);
			mBound=false;
			mPlayerService=null;
		} else {
			Log.d("TAG", "service is not bound");
		}
	}
	
	private ServiceConnection sc = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			Log.e("TAG","APActivitiy->onServiceConnected");
			// Wraps the binder in the IPlayerService proxy; every call on it can throw
			// RemoteException.
			mPlayerService = IPlayerService.Stub.asInterface(obj);
			
			try {
				Log.e("TAG","hide the notificaiotn icon");
				mPlayerService.hideNotification();
				
				// The loop is resumed here because onStart ran before the binder existed.
				if (mPlayerService.getStatus()==AudioPlayerService.PLAY_STATUS_STARTED){
					Log.e("TAG","ServiceConnection start moniter was success");
					stopMonitorMessage();
					startMonitorMessage();
				}
				else 
				{
					Log.e("TAG","ServiceConnection start moniter was failed");
				}
			} catch (RemoteException e) {
				MyApp.forceExit();
			}
			
			// The subclass hook runs after the base setup, so it can rely on mPlayerService being
			// set.
			onServiceConnectedMC(classname,obj);
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.e("TAG","APActivitiy->onServiceDisconnected");
			mPlayerService = null;
		}
	};

	/**
	 * Gate for every operation and for refreshUI. It returns false, so a subclass must override it
	 * to enable anything.
	 */
	protected boolean canOp(){
		return false;
	}
	
	// override
	protected void startServiceMC() {
	}
	
	protected void stopServiceMC() {
	}
	
	protected void onBroadcastReceivedMC(Context context,Intent intent) {
	}
	
	protected void onServiceConnectedMC(ComponentName classname, IBinder obj) {
	}
	
	protected void onServiceMonitorMC() {
		refreshUI();
	}

	
	// operations
	protected void play() {
		try {
			// The tick loop is started after the call, so the progress follows playback.
			if(canOp() && mPlayerService != null) {
				mPlayerService.play();
				
				// start monitor
				startMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	protected void stop() {
		try {
			if(canOp() && mPlayerService != null) {
				// Ending the tick loop leaves the last position and times on screen.
				mPlayerService.stop();
				
				// stop monitor
				stopMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	protected void pause() {
		try {
			if(canOp() && mPlayerService != null) {
				// As with stop, the labels freeze at their last values.
				mPlayerService.pause();
				
				// stop monitor
				stopMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	protected void next() {
		try {
			if(canOp() && mPlayerService != null) {
				mPlayerService.next();
				
				// start monitor
				startMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	protected void prior() {
		try {
			if(canOp() && mPlayerService != null) {
				mPlayerService.previous();
				
				// start monitor
				startMonitorMessage();
			}
		} catch (RemoteException e) {
			MyApp.forceExit();
		}
	}
	
	/**
	 * The play button toggles between pause and play by the started status; the back button id is
	 * matched but does nothing.
	 */
	protected void onControlButtonClick(View v) {
		if (v.getId() == R.id.play) {		
			if(canOp() && mPlayerService != null) {
				try {
					// The service's status is queried on every click; no local playing flag is
					// kept.
					if (mPlayerService.getStatus()==AudioPlayerService.PLAY_STATUS_STARTED) { 
						pause();
					} else {
						play();
					}
				} catch (RemoteException e) {
					MyApp.forceExit();
				}
			}
		} else if (v.getId() == R.id.button) {	
			//back
		} else if (v.getId() == R.id.previous) {
			//previous
			prior();
		} else if (v.getId() == R.id.next) {
			//next
			next();
		}
	}
}
