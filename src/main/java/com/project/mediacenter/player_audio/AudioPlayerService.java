/*
 * Runs background audio playback for bound clients: the service holds a playlist of DataEntity
 * items, and a private MusicPlayer wraps one MediaPlayer and keeps its own status field for it.
 * Clients call through ServiceStub, a binder that holds the service by weak reference, into
 * synchronized methods that load, start, pause, stop and step through the list. MediaPlayer
 * callbacks post to mHandler, whose completion case picks the next track by play mode, and the
 * same handler runs the sleep timer. Status changes go out as broadcasts, redraw the foreground
 * notification when it is shown, and log started songs to the recently played table. A second
 * handler stops the service when it is idle and unbound, and phone-call and headset events pause
 * or stop playback.
 */
package com.project.mediacenter.player_audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.Setting;
import com.project.mediacenter.database.DBHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AudioPlayerService extends Service{
	/**
	 * The MSG_COMPLETION case of mHandler reads these modes to decide what follows a finished
	 * track; onCreate sets ORDER as the default, and open(path, mode) or setPlayMode change it.
	 */
	public static final int PLAY_MODE_ORDER = 0;
	public static final int PLAY_MODE_REPEAT_SINGLE = 1;
	public static final int PLAY_MODE_REPEAT_ALL = 2;
	public static final int PLAY_MODE_RANDOM = 3;
	public static final int PLAY_MODE_PLAY_SINGLE = 4;
	
	/**
	 * broadcastStatus sends these action strings as plain intents with no extras and tells them
	 * apart by reference comparison, so callers pass these fields, not equal copies of the text.
	 */
	public static final String BROADCAST_OUT_PLAY_COMPLETE = "com.project.mediacenter.playcomplete";

	public static final String BROADCAST_OUT_SERVICE_STOP = "com.project.mediacenter.service_stop";
	public static final String BROADCAST_OUT_SERVICE_SONG_STOP = "com.project.mediacenter.service_song_stop";
	public static final String BROADCAST_OUT_SERVICE_PLAY = "com.project.mediacenter.service_play";
	public static final String BROADCAST_OUT_SERVICE_PAUSE = "com.project.mediacenter.service_pause";
	public static final String BROADCAST_OUT_SERVICE_FILE_NOT_EXIST = "com.project.mediacenter.file_not_exist";
	public static final String BROADCAST_OUT_SERVICE_ERROR = "com.project.mediacenter.service_error";
	public static final String BROADCAST_OUT_SYNC_OPEN_COMPLETE = "com.project.mediacenter.asyncopencomplete";
	public static final String BROADCAST_OUT_SERVICE_IT_IS_SLEEP_TIME ="com.project.mediacenter.it_is_sleep_time";

	private static final String LOGTAG = "MediaPlayerService";
	
	/**
	 * Message codes for mHandler; the completion listener posts MSG_COMPLETION and then
	 * MSG_RELEASE_WAKELOCK, in that order, and MSG_FIX_TIME_OCCUR is the pending sleep-timer
	 * message.
	 */
	private static final int MSG_FADEIN = 1;
	private static final int MSG_COMPLETION = 2;
	private static final int MSG_RELEASE_WAKELOCK = 3;
	private static final int MSG_SERVICE_DIED = 4;
	private static final int MSG_FIX_TIME_OCCUR = 5;
	/**
	 * Delay in milliseconds before the heart handler checks whether the service can stop itself;
	 * onCreate and onUnbind post this check.
	 */
	private static final int IDLE_DELAY = 60* 1000;//60s
	
	//Play Status
	public static final int PLAY_STATUS_IDLE = 0;
	public static final int PLAY_STATUS_INITIALIZED = 1;
	public static final int PLAY_STATUS_STARTED = 2;
	public static final int PLAY_STATUS_PAUSED = 3;
	public static final int PLAY_STATUS_STOPPED = 4;
	public static final int PLAY_STATUS_RELEASED = 5;
	
	/**
	 * -1 until a track is chosen; play() resets any index outside the list to 0 and returns
	 * without playing, so a later play() starts from the first song.
	 */
	private int mCurrentPlayIndex = -1; //当前的播放索引
	private String mCurrentPlayFile; //当前播放的文件
	/**
	 * True while a client is bound: onBind and onRebind set it and onUnbind clears it. The heart
	 * handler never stops the service while it is true.
	 */
	private boolean mServiceInUse = false; //当前服务是否在使用
	private DBHelper mDBHelper;
	
	private ArrayList<DataEntity> mPlayList = new ArrayList<DataEntity>(); //播放列表。
	private int mPlayMode;  //播放模式,默认为顺序播放模式。
    private MusicPlayer mPlayer; //播放器
    /**
     * Created without reference counting in onCreate, so one release() cancels every acquire(); it
     * keeps the CPU awake while a finished track is handled.
     */
    private PowerManager.WakeLock mWakeLock; //电源锁，唤醒手机中断锁。
    /**
     * Tracks whether the foreground notification is up; broadcastStatus only redraws the
     * notification when this is true.
     */
    private boolean mShowingNotification = false;//是否显示notification，标识当前状态
    /**
     * Class key under which play() stores started songs as recently played rows in the database.
     */
    private String mRecentlyClassKey = Define.LIST_PLAYLIST_SUB_ITEM[1]; //最近播放分类。
    /**
     * executeRunnable creates this on first use and onDestroy shuts it down; it has a single
     * thread, so database jobs run one after another in the order they were submitted.
     */
    private ExecutorService mExecThreadTool; //Service当中运行的线程。
    
    
	//sleep setting time 
	private long mSleepTimeBase;
	/**
	 * Sleep timer length in minutes, set by clients before startSleepTime; mSleepTimeBase is only
	 * stored and read back, and the timer itself uses this interval.
	 */
	private int mSleepTimeInterval;
	
	//phone call state
	private boolean incomingFlag = false;
	/**
	 * incomingFlag marks a call in progress; incomingPlayingFlag records whether music was playing
	 * when the call began, so CALL_STATE_IDLE knows whether to resume.
	 */
	private boolean incomingPlayingFlag = false;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		//register phone call 
		registerPhoneCall();
		//registerBroadcast for PULG_HEADPHONE
		registerReceiverBroadcast();
		//Set default PLAYmode to order ...
		mPlayMode = PLAY_MODE_ORDER;
		//Random object for mode random
		mRandom = new Shuffler();
		//Music Player
		mPlayer =  new MusicPlayer();
		// The handler must be set before any load, because MusicPlayer posts its error and
		// completion messages to it.
		mPlayer.setHandler(mHandler);
		//wake lock for power manager
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  this.getClass().getName());
		// With reference counting off, the 30-second acquire in onCompletion and the single
		// release after MSG_COMPLETION pair up however many tracks finish.
		mWakeLock.setReferenceCounted(false);
		// start service heart test;
		mHeartTestHandler.sendMessageDelayed(mHeartTestHandler.obtainMessage(), IDLE_DELAY);
		// play() uses the DB helper for recently played rows, and DBWorker uses it on the executor
		// thread; onDestroy closes it.
		mDBHelper = new DBHelper(this);
	}

	
	@Override
	public void onDestroy() {		
		// The call and headset listeners are removed first, so neither can reach the player after
		// this point.
		unregisterPhoneCall();
		unregisterReceiverBroadcast();
		Log.d(LOGTAG, "AudioPlayerService->onDestroy() status is ->" + getStatus());
		//remove Handler all callbacks and handler.
		mHeartTestHandler.removeCallbacksAndMessages(null);
		// Clearing mHandler's queue drops a pending completion, fade or sleep-timer message before
		// mPlayer is released and set to null below.
		mHandler.removeCallbacksAndMessages(null);
		//release db resource
		if(mDBHelper != null){
			mDBHelper.close();
			mDBHelper = null;
		}
		//executor release
		if(mExecThreadTool != null){
			mExecThreadTool.shutdownNow(); //forcibly shutdown
			mExecThreadTool = null;
		}
		//send service stop broadcast.
		broadcastStatus(BROADCAST_OUT_SERVICE_STOP);
		// if music is playing stop the music.
		if(this.getStatus() == PLAY_STATUS_STARTED)
		{ mPlayer.stop(); }
		
		//hide notification if player service is destory.
		hideNotification();
		//release the music player resources.
		mPlayer.release(); 
		mPlayer = null;
		// With reference counting off, this clears any hold left over from onCompletion.
		mWakeLock.release();
		super.onDestroy();

	}

	/**
	 * The binder handed to every client; it holds the service only through a weak reference.
	 */
	private final IBinder mBinder = new ServiceStub(this);

	@Override
	public IBinder onBind(Intent intent) {
		// Binding cancels any pending idle check, so a bound service is not stopped; onUnbind
		// posts a new check.
		mHeartTestHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}
	/**
	 * Android calls this for later binds because onUnbind returns true; it does the same as onBind
	 * without returning the binder.
	 */
	@Override
    public void onRebind(Intent intent) 
    {
        mHeartTestHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
    }
	
	/**
	 * A single id for startForeground, so each showNotification call replaces the same
	 * notification.
	 */
	private static final int ID_FOREGROUND = 19810808;
	
	private int mServiceStartId;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// START_STICKY asks the system to recreate the service after it is killed; the start id is
		// only stored.
		mServiceStartId = startId;
        return START_STICKY;
	}
	
	
	@Override
    public boolean onUnbind(Intent intent) 
    {
		Log.e(LOGTAG, "onUnbind");
		// A check 60 seconds later stops the service if nothing is playing and no client has
		// rebound; the check is posted once and does not repeat.
		mHeartTestHandler.sendMessageDelayed(mHeartTestHandler.obtainMessage(), IDLE_DELAY);
        mServiceInUse = false;
        return true;
    
    }
	
	/**
	 * Puts the service in the foreground with an ongoing notification that opens
	 * AudioPlayerActivity with a boot extra of true. The text is msg when one is given. With null,
	 * it is the current entry's display name, then the file name from its path, then the
	 * aps_msg_001 string when the current index has no entry.
	 */
	public void showNotification(String msg)
	{ 
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//1. new object for notification manager
		Notification notification = new Notification();
		//2. set notification icon.
		
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.icon;
		//3.	set pending intent...
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(this, AudioPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("boot", true);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this,  0, notificationIntent, 0);
		if(msg != null){
			notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), msg, contentIntent);
		}else{
			DataEntity playdata = getPlayData(mCurrentPlayIndex);
			String showTitle = null;
			if(playdata != null)
			{
				if(!TextUtils.isEmpty(playdata.displayname))
					showTitle = playdata.displayname;
				else
					showTitle = Common.getFileName(playdata.path);
			}
			if(showTitle != null)
				notification.setLatestEventInfo(this, getResources().getString(R.string.app_name),showTitle, contentIntent);
			else
				notification.setLatestEventInfo(this, getResources().getString(R.string.app_name),getResources().getString(R.string.aps_msg_001), contentIntent);
		}
		Log.e(LOGTAG, "player service will notify");
		//we use foreground instead of notify method.
		startForeground(ID_FOREGROUND, notification);
		mShowingNotification = true;
	}
	
	public void hideNotification()
	{
		// stopForeground(true) also removes the notification; after this, later broadcasts no
		// longer redraw it.
		mShowingNotification = false;
		//cancel notification from the drag bar widget.
		stopForeground(true);
	}

	/**
	 * Sends the action as a broadcast and, if the notification is showing, redraws the
	 * notification first. Only SONG_STOP and PAUSE give it a fixed message (aps_msg_002 and
	 * aps_msg_003). Every other action leaves msg null, so the notification shows the current
	 * song's title.
	 */
	private void broadcastStatus(String what)
	{
		if(mShowingNotification)
		{
			String msg = null;
			if(what != BROADCAST_OUT_PLAY_COMPLETE && what != BROADCAST_OUT_SYNC_OPEN_COMPLETE && what != BROADCAST_OUT_SERVICE_STOP)
			{
				if(what == BROADCAST_OUT_SERVICE_SONG_STOP)
					msg = getResources().getString(R.string.aps_msg_002);
				else if(what == BROADCAST_OUT_SERVICE_PLAY)
				{}
				else if (what == BROADCAST_OUT_SERVICE_PAUSE)
					msg = getResources().getString(R.string.aps_msg_003);
			}
			showNotification(msg);
		}
		Intent i = new Intent(what);
		sendBroadcast(i);
	}
	
	/**
	 * Starts an asynchronous prepare of path without touching the index; the prepared listener
	 * later broadcasts BROADCAST_OUT_SYNC_OPEN_COMPLETE. A null path is ignored.
	 */
	public void openAsync(String path)
    {
		synchronized (this) {
			if (path == null) { return; }
			//open file a sync.
			mCurrentPlayFile = path;
			mPlayer.setDataSourceAsync(mCurrentPlayFile);
		}
    }
	
	/**
	 * open audio file and set play mode...
	 * @param path
	 * @param mode
	 */
	public void open(String path, int mode) 
	{
		// The mode is stored even when path is null and nothing is loaded.
		mPlayMode = mode;
		open(path);
	
	}
	
	/**
	 * Loads path synchronously. Afterwards the player status is INITIALIZED on success, or IDLE on
	 * failure with MSG_SERVICE_DIED posted. Playback does not start here.
	 */
	private void open(String path) {
		synchronized (this) {
			if (path == null) { return; }
			mCurrentPlayFile = path;
			mPlayer.setDataSource(mCurrentPlayFile);
		}
		
	}
	
	/**
	 * From STOPPED or IDLE, this first loads the entry at mCurrentPlayIndex; then, from
	 * INITIALIZED, PAUSED or STARTED, it starts playback. Resuming from a pause therefore skips
	 * both the load and the database write. A failed load leaves the status IDLE, so the second
	 * block is skipped and nothing plays.
	 */
	public void play() 
	{
		synchronized (this) {
			Log.d(LOGTAG, "void-play()->Service-->status-> "  + this.getStatus() + "play mode is->" + mPlayMode);
			if (mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_STOPPED  || mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_IDLE) {
				String path = getPlay(mCurrentPlayIndex);
				Log.e(LOGTAG, "void-play()->" + "MediaPlayerService->play file name is : " + path);
				// Example: with a 3-song list and index 5 the path is null, so the index becomes 0
				// and this call returns; the caller must call play() again to hear song 0.
				if(path == null){
					mCurrentPlayIndex = 0;
					mCurrentPlayFile = getPlay(mCurrentPlayIndex);
					return;
				}else{
					mCurrentPlayFile = path;
					File file = new File(path);
					// Paths that Common.isOnline accepts skip the existence check. A missing local
					// file broadcasts FILE_NOT_EXIST and leaves the index unchanged.
					if(!Common.isOnline(path) && !file.exists())
					{
						broadcastStatus(BROADCAST_OUT_SERVICE_FILE_NOT_EXIST);
						return;
					}
				}
				open(path);
			}
			if (mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_PAUSED || mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_STARTED || mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_INITIALIZED) {
				//刚初始化的文件开始播放时，记录到最近播放。
				if(mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_INITIALIZED){
					// The time format is yyyy-MM-dd kk:mm:ss. An entry already in the recently
					// played table only gets its date refreshed. Otherwise a row is inserted with
					// the display name, or with null when the index has no entry.
					String add_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance())
							.toString();
						if(mDBHelper.dbMD_isExist("audio", mRecentlyClassKey, mCurrentPlayFile)){
							mDBHelper.dbMD_update_date_by_uri_cn("audio", mRecentlyClassKey, mCurrentPlayFile, add_time);
						}else{
							DataEntity entity = getSong(mCurrentPlayIndex);
							if(entity != null)
							{
								mDBHelper.dbMD_insert("audio", mRecentlyClassKey, mCurrentPlayFile, add_time,  entity.displayname);
							}else{
								mDBHelper.dbMD_insert("audio", mRecentlyClassKey, mCurrentPlayFile, add_time, null);//只有display可能为空.
							}
						}
				}
				// MusicPlayer.start also sets the status to STARTED; calling it while already
				// STARTED starts the MediaPlayer again.
				mPlayer.start();
				broadcastStatus(BROADCAST_OUT_SERVICE_PLAY);
				// broadcastStatus above already redrew the notification with a null message; this
				// draws it once more with the title.
				if(mShowingNotification){ showNotification(null); }
			}
		}
	}
	
	/**
	 * Stopping first forces the STOPPED branch of play(), so the entry at index is reloaded even
	 * when it is the current song.
	 */
	public void play(int index) 
	{
		synchronized (this) {
			mCurrentPlayIndex = index;
			stop();
			play();
		}	
	}
	
	/**
	 * Only moves the index; playback changes on the next play() from a stopped or idle state.
	 */
	public void setCurrentPlayIndex(int index)
	{
		synchronized (this) {
			mCurrentPlayIndex = index;
		}	
	}
	
	public int getCurrentPlayIndex()
	{
		synchronized (this) {
			return mCurrentPlayIndex;
		}	
	}
	
	public String getCurrentPlayFileName()
	{
		synchronized (this) {
			return mCurrentPlayFile;
		}	
	}
	
	public void next()
	{
		synchronized (this) {
			// Wraps to 0 past the end: with 3 songs, index 2 becomes 3, then 0. play(index) calls
			// stop again, which does nothing after the stop here.
			mCurrentPlayIndex ++;
			mCurrentPlayIndex = mCurrentPlayIndex == mPlayList.size() ? 0 : mCurrentPlayIndex;
			Log.e(LOGTAG, "MediaPlayerService->next()->current index is : " + mCurrentPlayIndex);
			stop();
			play(mCurrentPlayIndex);
		}	
	}
	
	public void previous()
	{
		synchronized (this) {
		Log.e(LOGTAG, "MediaPlayerService->previous()->current index is : " + mCurrentPlayIndex);
			mCurrentPlayIndex --;
			// Wraps below the start: index 0 becomes -1, then size-1, which is 2 for a 3-song
			// list.
			mCurrentPlayIndex = mCurrentPlayIndex == -1 ? mPlayList.size()-1: mCurrentPlayIndex;
			stop();
			play(mCurrentPlayIndex);
		}	
	}
	
	/**
	 * Acts only on a loaded player: it resets the MediaPlayer, sets STOPPED and broadcasts
	 * SONG_STOP. From IDLE or STOPPED nothing happens and nothing is sent.
	 */
	private void stop() 
	{
		synchronized (this) {
			if (mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_INITIALIZED || mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_STARTED || 
					mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_PAUSED) {
				mPlayer.stop();
				broadcastStatus(BROADCAST_OUT_SERVICE_SONG_STOP);
			}
		}
		
	}
	
	public void pause() 
	{
		synchronized (this) {
			if (mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_STARTED) {
				mPlayer.pause();
				// Removes any pending idle check, so the heart handler will not stop a paused
				// service.
				gotoIdleState();
				broadcastStatus(BROADCAST_OUT_SERVICE_PAUSE);
			}
		}	
	}
	
	/**
	 * Returns the path at play_index, or null for an empty list or an index outside 0..size-1;
	 * play() treats null as the signal to reset the index.
	 */
	private String getPlay(int play_index)
	{
		synchronized (this) {
		
			if(mPlayList != null && mPlayList.size() > 0 && play_index >= 0 && play_index < mPlayList.size())
			{
				return mPlayList.get(play_index).path;
			}else{
				return null;
			}
		
		}
	}

	/**
	 * Uses the same bounds as getPlay but returns the entry itself; showNotification uses it for
	 * the title.
	 */
	private DataEntity getPlayData(int play_index)
	{
		synchronized (this) {
		
			if(mPlayList != null && mPlayList.size() > 0 && play_index >= 0 && play_index < mPlayList.size())
			{
				return mPlayList.get(play_index);
			}else{
				return null;
			}
		
		}
	}
	/**
	 * 当Activity调用，获取播放状态
	 * @return 参照MusicPlayer，Idle、Initialed、Started
	 */
	public int getStatus() 
	{
		synchronized (this) {
			return mPlayer.getStatus();
		}	
	}
	
	public void setPlayMode(int playmode)
	{
		synchronized (this) {
			mPlayMode = playmode;
		}
	}
	
	public int getPlayMode()
	{
		synchronized (this) {
			return mPlayMode;
		}
	}
	
	/**
	 * True only when a source is loaded (INITIALIZED, PAUSED or STARTED); duration, position and
	 * seek return -1 otherwise.
	 */
	private boolean canOperation() 
	{
		synchronized (this) {
			if (mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_INITIALIZED  
					|| mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_PAUSED
					|| mPlayer.getStatus() == MusicPlayer.PLAY_STATUS_STARTED
					) {
				return true;
			}else{
				return false;
			}
		}	
	}
	
	public long duration()
	{
		if(canOperation()) 
		{ return mPlayer.duration(); }else { return -1; }	
	}
	
	public long position() 
	{
		if(canOperation()){ return mPlayer.position(); }else { return -1; }
	}
	
	/**
	 * Clamps pos into 0..duration before seeking and returns that clamped value, not a position
	 * read back from the player. Example: with a duration of 180000 ms, pos 200000 gives 180000
	 * and pos -50 gives 0; with no source loaded the result is -1.
	 */
	public long seek(long pos) 
	{
		long ret_pos = -1L;
		if(canOperation()){ 
			if(pos < 0 )
			{ pos = 0; }
			ret_pos = pos > mPlayer.duration() ? mPlayer.duration() : pos;//超过总时长时取总时长。
			ret_pos = mPlayer.seek(ret_pos); 
		}
		return ret_pos;
	}
	
	/**
	 * Appends without a duplicate check, so the same path can appear twice in the list.
	 */
	public void addSong(DataEntity file)
	{
		synchronized (this) {
			mPlayList.add(file);
		}
	}
	
	public DataEntity getSong(int index)
	{
		synchronized (this) {
			if(mPlayList.size() > 0 && index >= 0 && index < mPlayList.size())
			{
				return mPlayList.get(index);
			}else{
				return null;
			}
		}
	}
	
	//当前正在播放的文件不能移除。
	public int removeSong(Object path)
	{
		synchronized (this) {
			// Refuses, and returns -1, when the path is the file currently loaded. Returns 0 in
			// every other case. The first song with that path is removed, and the current index
			// follows the current song.
			if(mCurrentPlayFile == null || !mCurrentPlayFile.equals(path))
			{
				for(int i = 0; i < mPlayList.size(); i++)
				{
					if(mPlayList.get(i).path.equals(path))
					{
						mPlayList.remove(i);
						// Example: with the current index at 3, removing a match at 1 makes the
						// index 2, which still points at the same song; a match after the current
						// index leaves the index as it is.
						if(i < mCurrentPlayIndex) mCurrentPlayIndex--;
						break;
					}
				}
				return 0;
			}
			return -1;
		}
	}
	
	/**
	 * Empties the list but leaves mCurrentPlayIndex and the loaded file as they are; a later
	 * play() from a stopped state then resets the index to 0.
	 */
	public void clearSong()
	{
		synchronized (this) {
			mPlayList.clear();
		}
	}
	
	public int countSong()
	{
		synchronized (this) {
			return mPlayList.size();
		}
	}
	
	/**
	 * Only cancels the pending idle check; it does not post a new one.
	 */
	private void gotoIdleState() 
	{
		mHeartTestHandler.removeCallbacksAndMessages(null);
	}
	//Service的心脏跳动handler。空闲超时后停止服务。
	private Handler mHeartTestHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Stops the service only when nothing is playing, no client is bound and no completion
			// is still queued, because a queued completion may start the next track.
			if (getStatus() != MusicPlayer.PLAY_STATUS_STARTED && !mServiceInUse && !mHandler.hasMessages(MSG_COMPLETION)){ 
				stopSelf();//Time over,stop the service 
				Log.e(LOGTAG, "handle message for check this service");
			}
		}
	};
	
	//播放的Handler
	private Handler mHandler = new Handler() 
	{
		// Fade volume kept across MSG_FADEIN messages. The ramp adds 0.01 every 10 ms, so from 0
		// it reaches 1.0 after about 100 steps, roughly one second.
		float mCurrentVolume = 1.0f;

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case MSG_FADEIN:
				if (getStatus() == MusicPlayer.PLAY_STATUS_STARTED) {
					mCurrentVolume = 0.0f;
					mPlayer.setVolume(mCurrentVolume);
					play();
					mHandler.sendEmptyMessageDelayed(MSG_FADEIN, 10);
				} else {
					mCurrentVolume += 0.01f;
					if (mCurrentVolume < 1.0f) {
						mHandler.sendEmptyMessageDelayed(MSG_FADEIN, 10);
					} else {
						mCurrentVolume = 1.0f;
					}
					mPlayer.setVolume(mCurrentVolume);
				}
				break;
			case MSG_COMPLETION:
				Log.d(LOGTAG, "MSG_COMPLETION->" + " play mode is : " + mPlayMode + " play status is:" + mPlayer.getStatus());
				//tell the play completion
				broadcastStatus(BROADCAST_OUT_PLAY_COMPLETE); //broadcast play completion message to acivity
				// ORDER is handled entirely here: next() unless the index is the last one,
				// otherwise stop. None of the checks below match ORDER, so nothing else happens
				// for it.
				if(mPlayMode == PLAY_MODE_ORDER){
					if(mCurrentPlayIndex != (mPlayList.size() - 1)){ //如果不是最后一首歌，则播放下一首
						next();
					}else{ //如果是最后一首歌，停止播放
						stop(); 
					}

				}
				// PLAY_SINGLE stops after one track, which resets the player.
				if(PLAY_MODE_PLAY_SINGLE == mPlayMode){
						stop(); 
				}else{
					if(PLAY_MODE_RANDOM == mPlayMode){
						//随机播放模式。
						if(mPlayList.size() > 2){
							// Setting mLast to the current index makes Shuffler draw a different
							// one. Example: with 4 songs and current index 1, the next pick comes
							// from 0, 2 or 3. Lists of 1 or 2 songs take next() instead.
							mRandom.mLast = mCurrentPlayIndex; //记录当前播放的歌曲索引。
							//生成下一随机数。
							int i = mRandom.nextInt(mPlayList.size());
							if(i >= 0 && i < mPlayList.size()  )
							{
								//设置列表索引值。
								mCurrentPlayIndex = i; 
								play(mCurrentPlayIndex);
							}
							else{ next(); } //如果产生的随机数，不在播放列表的范围内，则播放下一首。
						}else{
							next(); //如果播放曲目数，少于3首。
						}
					}else{
						// REPEAT_ALL always calls next(), which wraps from the last song to 0.
						if(mPlayMode == PLAY_MODE_REPEAT_ALL){//列表循环，不管是不是最后一首歌。
							//forward order to next
							next();
						}else{
							// After completion MusicPlayer's status is still STARTED, since the
							// completion listener does not change it. That is why seek(0) passes
							// canOperation and play() goes straight to start().
							if(mPlayMode == PLAY_MODE_REPEAT_SINGLE){ //single playing
								seek(0);
								play();
							}
						}
					}
				}
				break;
			case MSG_RELEASE_WAKELOCK:
				// This is posted right after MSG_COMPLETION, so the lock is released only once
				// that message has loaded the next track or stopped; the 30-second timeout in
				// onCompletion is the limit if this never runs.
				mWakeLock.release();
				break;
			case MSG_SERVICE_DIED:
				// MusicPlayer posts this after a failed load or a server-died error; clients learn
				// of the failure only through this broadcast.
				broadcastStatus(BROADCAST_OUT_SERVICE_ERROR);
				break;
			case MSG_FIX_TIME_OCCUR:
				{
					Log.d(LOGTAG, "handle message ->MSG_FIX_TIME_OCCUR");
					// The "status" flag in the stored settings is cleared so the settings no
					// longer show an active timer. Playback is stopped in every mode, but only
					// the exit mode broadcasts the sleep notice.
					SharedPreferences preferences = Setting.getSharedPreferences(AudioPlayerService.this);     
					int mode =  preferences.getInt("set_sleep_time_mode", Setting.SET_SLEEP_TIME_MODE_PAUSE);
					//clear flag in the preferences setting.  
					SharedPreferences.Editor editor = preferences.edit();  
					editor.putBoolean("set_sleep_time_status", false);//结束定时  
					editor.commit();
					//stop executing music service
					AudioPlayerService.this.stop();
					//notify user it is at sleep time....
					if(Setting.SET_SLEEP_TIME_MODE_EXIT == mode){
						broadcastStatus(BROADCAST_OUT_SERVICE_IT_IS_SLEEP_TIME);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Binder implementation of IPlayerService. Each method forwards to the service through
	 * mService.get(), which returns null once the service object has been collected, so calls are
	 * valid only while the service is alive.
	 */
	static class ServiceStub extends IPlayerService.Stub 
	{  
		WeakReference<AudioPlayerService> mService;

		ServiceStub(AudioPlayerService service) {
			mService = new WeakReference<AudioPlayerService>(service);
		}
		
		
		public void openFileAsync(String path) 
		{
			mService.get().openAsync(path);
		}
		@Override
		public void openFile(String path, int playmode) 
		{
			// Stores the play mode and prepares the file synchronously on the calling thread; it
			// does not start playback.
			mService.get().open(path, playmode);
		}
		@Override
		public void stop()
		{
			mService.get().stop();
		}
		
		@Override
		public void pause()
		{
			mService.get().pause();
		}
		

		@Override
		public void play() 
		{
			mService.get().play();
		}
		
		@Override
		public void next() 
		{
			mService.get().next();
		}
		
		@Override
		public void previous() 
		{
			mService.get().previous();
		}
		
		@Override
		public long position()
		{
			return mService.get().position();
		}
		
		@Override
		public long duration()
		{
			return mService.get().duration();
		}
		
		@Override
		public long seek(long pos) 
		{
			return mService.get().seek(pos);
		}
		
		@Override
		public void setPlayMode(int playmode) 
		{
			mService. get().setPlayMode(playmode);
		}

		@Override
		public int getPlayMode()
		{
			return mService.get().getPlayMode();
		}
		
		@Override
		public void showNotification()
		{
			// Passing null makes the notification show the current song's title.
			mService.get().showNotification(null);
		}
		
		@Override
		public void hideNotification()
		{
			mService. get().hideNotification();
		}
		
		@Override
		public int getStatus() 
		{
			return mService.get().getStatus();
		}

		@Override
		public void addSong(DataEntity file)
		{
			mService.get().addSong(file);
		}

		@Override
		public int removeSong(String path)
		{
			return mService.get().removeSong(path);
		}

		@Override
		public void clearSong() {
			mService.get().clearSong();
		}

		@Override
		public int countSong() 
		{
			return mService.get().countSong();
		}

		@Override
		public DataEntity getSong(int index)
		{
			return mService.get().getSong(index);
		}

		@Override
		public void playIndexOf(int index) 
		{
			mService.get().play(index);
		}

		@Override
		public void setCurrentPlayIndex(int index) 
		{
			mService.get().setCurrentPlayIndex(index);
		}

		@Override
		public int getCurrentPlayIndex() 
		{
			return mService.get().getCurrentPlayIndex();
		}

		@Override
		public String getCurrentPlayFileName() 
		{
			return mService.get().getCurrentPlayFileName();
		}
		
		@Override
		public void recordToDB() 
		{
			Log.d("TAG", "server -> recordToDB");
			// Hands the playlist to DBWorker; the write happens later on the executor thread, so
			// this call returns before the list is stored.
			mService.get().recordToDB();
		}
		
		@Override
		public int getBufferPercentage()
		{
			return mService.get().getBufferPercentage();
		}


		@Override
		public void setSleepTimeBase(long base) {
			mService.get().setSleepTimeBase(base);
		}

		@Override
		public void setSleepTimeInterval(int interval) {
			mService.get().setSleepTimeInterval(interval);
		}

		@Override
		public long getSleepTimeBase() {
			return mService.get().getSleepTimeBase();
		}

		@Override
		public int getSleepTimeInterval() {
			return mService.get().getSleepTimeInterval();
		}


		@Override
		public void startSleepTime() {
			mService.get().startSleepTime();
		}


		@Override
		public void stopSleepTime() {
			mService.get().stopSleepTime();
		}
		
	}
	//dump service info......
	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args)
	{
		// Reports only whether the MediaPlayer is currently playing.
		writer.println("Currently loaded:");
		writer.println("actual: " + mPlayer.mMediaPlayer.isPlaying());
		Log.d(LOGTAG, writer.toString());
	}
	//记录数据库线程对象
	public class DBWorker implements Runnable {
		/**
		 * A snapshot taken in the constructor with ArrayList.clone, which makes a shallow copy:
		 * later changes to the playlist do not affect it, but the DataEntity objects are shared.
		 */
		private ArrayList<DataEntity> mDbPlayList;

		public DBWorker(ArrayList<DataEntity> arr) 
		{
			this.mDbPlayList = (ArrayList<DataEntity>) arr.clone();
		}

		/**
		 * Replaces the stored playlist with the snapshot: it clears the table, then adds all
		 * entries in one transaction. An empty snapshot leaves the table untouched, and nothing is
		 * written once onDestroy has set mDBHelper to null.
		 */
		public void run() 
		{
			if(mDbPlayList != null)
			{
				if(mDbPlayList.size() > 0){
					if(mDBHelper != null){
						mDBHelper.dbPIL_clear();//清空播放列表
						mDBHelper.dbPIL_addInTran(mDbPlayList);//添加到播放列表
					}
					mDbPlayList.clear();
				}
				mDbPlayList = null;
			}
		}

	}
	/**
	 * 在后台线程中把当前播放列表记录到数据库。
	 */
	private void recordToDB() 
	{
		Log.d(LOGTAG, "start to records to database");
		// The snapshot is taken here, on the caller's thread, when DBWorker is constructed.
		executeRunnable(new DBWorker(mPlayList));
	}
	
	/**
	 * While playing, returns the last buffering percentage reported by the MediaPlayer (0 to 100);
	 * in any other state it returns 0.
	 */
	private int getBufferPercentage()
	{
		synchronized (this) {
			if(this.getStatus() == PLAY_STATUS_STARTED)
				return mPlayer.getBufferPercentage();
			else
				return 0;
		}
	}
	
	
	
	/**
	 * Music Player class
	 *
	 */
	private class MusicPlayer 
	{
		/**
		 * Each method here keeps this in step with the MediaPlayer, because MediaPlayer has no
		 * getter for its state.
		 */
		private int mStatus; //播放状态，参照MusicPlayer的状态
		/**
		 * These values equal the service's PLAY_STATUS_ constants, which callers compare against
		 * getStatus() results.
		 */
		public static final int PLAY_STATUS_IDLE = 0;
		public static final int PLAY_STATUS_INITIALIZED = 1;
		public static final int PLAY_STATUS_STARTED = 2;
		public static final int PLAY_STATUS_PAUSED = 3;
		public static final int PLAY_STATUS_STOPPED = 4;
		public static final int PLAY_STATUS_RELEASED = 5;
	    
	    /**
	     * Replaced by a fresh instance after a failed synchronous load or a server-died error; the
	     * listeners are attached again on the next successful setDataSource.
	     */
	    private MediaPlayer mMediaPlayer = new MediaPlayer();
	    private int mCurrentBufferPercentage;
	    private Handler mHandler;
	    
		public MusicPlayer()
		{
			mMediaPlayer.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);//CPU运行，屏幕自动熄屏。
			mStatus = PLAY_STATUS_IDLE;
		}
		/**
		 * The status becomes INITIALIZED as soon as the prepare is queued, before it finishes; the
		 * prepared listener broadcasts when it is done. Only IOException and
		 * IllegalArgumentException are caught; both leave the status IDLE and post
		 * MSG_SERVICE_DIED.
		 */
		public void setDataSourceAsync(String path)
		{
			try 
			{
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnPreparedListener(preparedlistener);
				mMediaPlayer.prepareAsync();
			}catch (IOException ex) {
				mStatus = PLAY_STATUS_IDLE;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVICE_DIED));
				return;//return with status IDLE, the player having been reset
			} catch (IllegalArgumentException ex) {
				mStatus = PLAY_STATUS_IDLE;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVICE_DIED));
                return;//return with status IDLE, the player having been reset
            }
			// The listeners are set after the try, so they are attached only when loading did not
			// throw.
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.setOnErrorListener(errorListener);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mStatus = PLAY_STATUS_INITIALIZED;//Initialized
		}
		
		public void setDataSource(String path)
		{
			try
			{
				mMediaPlayer.reset();
				// Clearing the prepared listener keeps a listener left over from an async open
				// from sending an open-complete broadcast for this load.
				mMediaPlayer.setOnPreparedListener(null);
				if (path.startsWith("content://")) 
				{
					mMediaPlayer.setDataSource(AudioPlayerService.this, Uri.parse(path));
				} else 
				{
					mMediaPlayer.setDataSource(path);
				}
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.prepare();
			} catch (Exception ex) {
				Log.e(LOGTAG, "MediaPlayerService->Exception : " + ex.toString());
				mStatus = PLAY_STATUS_IDLE;
				// Any exception discards the player and builds a new one with the same wake mode,
				// so the next load starts from a new object.
				mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVICE_DIED));//当前播放器出错，通知服务。
				return;
			}	
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.setOnErrorListener(errorListener);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			//操作结束后， 状态为初始化
			mStatus = PLAY_STATUS_INITIALIZED;
		}
		
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() 
		{
			public void onCompletion(MediaPlayer mp) 
			{
				Log.d(LOGTAG, "MediaPlayer.OnCompletionListener->onCompletion");
				 // The lock keeps the CPU awake until mHandler has worked through the two messages
				 // posted next, for at most 30 seconds.
				 mWakeLock.acquire(30000); //acquire the wake lock 30 seconds
				 mHandler.sendEmptyMessage(MSG_COMPLETION);
				 mHandler.sendEmptyMessage(MSG_RELEASE_WAKELOCK); //释放唤醒锁。
			}
		};

		 private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() 
		 {
		    	public void onBufferingUpdate(MediaPlayer mp, int percent) {//percent 百分比率
		    		// Percentage of the stream buffered so far; each load resets it to 0.
		    		mCurrentBufferPercentage = percent;
		    	}
		};
		 //异步加载文件完成，广播消息，通知activity。
		 MediaPlayer.OnPreparedListener preparedlistener = new MediaPlayer.OnPreparedListener() 
		 {
			public void onPrepared(MediaPlayer mp) {
				//将完成后，需要通知Activity。
				broadcastStatus(BROADCAST_OUT_SYNC_OPEN_COMPLETE);
			}
		};
		
		//音频播放错误的处理
		MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() 
		{
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) 
				{
					// SERVER_DIED leaves the MediaPlayer unusable, so it is replaced as after a
					// failed load, and returning true marks the error as handled.
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						Log.d(LOGTAG, "Error: " + what + "," + extra);
						mStatus = PLAY_STATUS_IDLE;
						mMediaPlayer.release();
		                mMediaPlayer = new MediaPlayer();
		                mMediaPlayer.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
		                mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVICE_DIED));
		                return true;
					default:
						Log.d(LOGTAG, "Error: " + what + "," + extra);
						break;
				}
				// Returning false for other errors lets MediaPlayer go on to call the completion
				// listener, so the play mode picks what follows.
				return false;
			}
		};
		
		public int getStatus() 
		{ 
			return mStatus; 
		}
		
		public void start() 
		{ 
			mMediaPlayer.start();
			mStatus = PLAY_STATUS_STARTED;
		}
		
		public void stop() 
		{
			//use reset method instead of stop method to stop player
			mMediaPlayer.reset();
			mStatus = PLAY_STATUS_STOPPED;
		}
		
		public void release()
		{
			// Only onDestroy calls this here; after it the MediaPlayer cannot be used again.
			stop();
			mMediaPlayer.release();//状态机为END。
			mStatus = PLAY_STATUS_RELEASED;
		}
		
		public void pause() 
		{ 
			mMediaPlayer.pause();
			mStatus = PLAY_STATUS_PAUSED;
		}
		
		public int getBufferPercentage() 
		{ 
			return mCurrentBufferPercentage;
		}
		
		public void setHandler(Handler handler)
		{
			this.mHandler = handler;
		}
		
		public long duration() 
		{
		    return mMediaPlayer.getDuration();
		}
		public long position() 
		{
		    return mMediaPlayer.getCurrentPosition();
		}

		public long seek(long whereto) 
		{
		    // The int cast is enough because the service clamps positions to getDuration(), which
		    // is itself an int.
		    mMediaPlayer.seekTo((int) whereto);
		    return whereto;
		}
		
		public void setVolume(float vol) 
		{
			mMediaPlayer.setVolume(vol, vol);
		}
	}

	
	/**
	 * 在单线程池中执行任务，线程池被拒绝时重建一次。
	 */
	private void executeRunnable(Runnable action){
		// A null action fails before any executor is created.
		if (action == null){
			throw new NullPointerException();
		}
		if (mExecThreadTool == null){
			mExecThreadTool = Executors.newSingleThreadExecutor();
		}
		try{
			mExecThreadTool.execute(action);
		}catch (RejectedExecutionException e){
			// A rejected task, for example after a shutdown, gets one fresh executor; if that one
			// rejects the task too, the app is forced to exit.
			mExecThreadTool = Executors.newSingleThreadExecutor();
			try{
				mExecThreadTool.execute(action);
			}catch(RejectedExecutionException ee){
				MyApp.forceExit();
			}
		}
	}
	/**
	 * Created in onCreate; the completion handler sets its mLast before each random draw.
	 */
	private Shuffler mRandom; //随机值
	/**
	 * 播放列表的随机数生成内部类
	 *
	 */
	private class Shuffler 
	{
		private Random mRandom = new Random();
		/**
		 * The last index handed out; the completion handler overwrites it with the current index
		 * before drawing, so the draw avoids the song that just ended.
		 */
		public int mLast;

		public int nextInt(int interval) 
		{
			int ret;
			// The loop draws again until the result differs from mLast, the last index handed out.
			// For example, with interval 5 and mLast 2, a draw of 2 is thrown away. When interval
			// is 1 the loop exits at once, so it cannot spin forever.
			do {
				ret = mRandom.nextInt(interval);
			} while (ret == mLast && interval > 1 );
			mLast = ret;
			return ret;
		}
	}
	
	/*
	 * 注册耳机插拔广播
	 */
	private void registerReceiverBroadcast()
	{
		// Only ACTION_HEADSET_PLUG is registered. It is a sticky broadcast, which is why onReceive
		// checks isInitialStickyBroadcast.
		IntentFilter filter=new IntentFilter();
	    filter.addAction(Intent.ACTION_HEADSET_PLUG); 
	    registerReceiver(br, filter); 
	}
	
	private void unregisterReceiverBroadcast()
	{
		// Called from onDestroy; it relies on registerReceiverBroadcast having run in onCreate.
		unregisterReceiver(br);
	}
	
	private BroadcastReceiver br = new BroadcastReceiver(){  
		 @Override  
		 public void onReceive(Context context, Intent intent) {  
			 String action = intent.getAction();  
			 if(action.equals(Intent.ACTION_HEADSET_PLUG))//监听耳机状态广播  
			 {  
				 // state 1 means a headset is plugged in, so any other value, or a missing one
				 // (default 0), is treated as unplugged. The exit setting stops playback and sends
				 // the sleep notice, the stop setting pauses, and any other value keeps playing.
				 // The sticky state delivered on registration is no unplug.
				 if(intent.getIntExtra("state", 0) != 1 && !isInitialStickyBroadcast()) {
					//当前耳机已经被拔出  
					//检查是否需要继续播放
					if(Setting.HEADSET_UNPLUG_ACTION == Setting.ACTION_HEADSET_UNPLUG_DO_EXITS){
						AudioPlayerService.this.stop();
						broadcastStatus(BROADCAST_OUT_SERVICE_IT_IS_SLEEP_TIME);
					}else if(Setting.HEADSET_UNPLUG_ACTION == Setting.ACTION_HEADSET_UNPLUG_DO_STOP){
						AudioPlayerService.this.pause();
					}
				 }
				 
			 }else if(action.equals(Intent.ACTION_MEDIA_BUTTON)){
				 //Media Button;
				 Toast.makeText(AudioPlayerService.this , "media_button" , Toast.LENGTH_SHORT).show();
				 KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				 if ( event != null && event.getAction() == KeyEvent.KEYCODE_MEDIA_NEXT) 
				 {
					 Toast.makeText(AudioPlayerService.this , "KEYCODE_MEDIA_NEXT" , Toast.LENGTH_SHORT).show();
				 }
			 }
		 }  
	}; 
	
	/*
	 * phone call hook... 
	 */	
	private void registerPhoneCall()
	{
		// LISTEN_CALL_STATE delivers each call-state change to mPhoneStateListener, which pauses
		// and resumes playback around calls.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		//设置监听器，监听电话状态 
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void unregisterPhoneCall()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to this listener.
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Pauses music for a call and resumes it when the line goes idle. Example: while playing,
	 * RINGING pauses and sets both flags; OFFHOOK then finds the flag already set and the status
	 * PAUSED, so it does nothing; IDLE calls play() and clears incomingFlag, so a later idle does
	 * not resume again.
	 */
	public class MyPhoneStateListener extends PhoneStateListener
	{
		Context context;
		@Override
		public void onCallStateChanged(int state,String incomingNumber)
		{
			Log.e("TAG", "Incoming number " + incomingNumber);
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
				{
					Log.i("TAG", "incoming IDLE");
					//来电前正在播放，则恢复播放
					if(incomingFlag && incomingPlayingFlag)
						AudioPlayerService.this.play();
					
					incomingFlag = false;
					break;
				}
				case TelephonyManager.CALL_STATE_OFFHOOK:
				{
					Log.i("TAG", "incoming ACCEPT :" + incomingNumber);//电话接听中
					// OFFHOOK with no ringing before it, such as an outgoing call, pauses here the
					// same way RINGING does.
					if(!incomingFlag){
						incomingFlag = true;
						incomingPlayingFlag = AudioPlayerService.this.getStatus() == PLAY_STATUS_STARTED;
						if(incomingPlayingFlag){
							AudioPlayerService.this.pause();
						}
					}else{
						if(incomingPlayingFlag && AudioPlayerService.this.getStatus() == PLAY_STATUS_STARTED){
							AudioPlayerService.this.play();
						}
					}

					break;
				}
				case TelephonyManager.CALL_STATE_RINGING: //来电等待
				{	
					incomingFlag = true;
					incomingPlayingFlag = AudioPlayerService.this.getStatus() == PLAY_STATUS_STARTED;
					if(incomingPlayingFlag)
						AudioPlayerService.this.pause();
					
					Log.i("TAG", "RINGING :" + incomingNumber);
					break;
				}
			}
		}
	}
	/**
	 * Field initializers run at construction, before onCreate registers this listener, even though
	 * the field is declared after registerPhoneCall.
	 */
	private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();
	
	private void setSleepTimeBase(long time_base)
	{	
		Log.d(LOGTAG, "setSleepTimeBase ->" + time_base);
		mSleepTimeBase = time_base;
	}
	
	private void setSleepTimeInterval(int interval)
	{
		Log.d(LOGTAG, "setSleepTimeInterval ->" + interval);
		mSleepTimeInterval = interval;
	}

	private long getSleepTimeBase()
	{	
		return mSleepTimeBase;
	}
	
	private int getSleepTimeInterval()
	{
		return mSleepTimeInterval;
	}
	
	/**
	 * Replaces any pending timer with one that fires MSG_FIX_TIME_OCCUR after mSleepTimeInterval
	 * minutes. Example: 30 gives 1,800,000 ms. The product is computed as an int, so intervals up
	 * to 35791 minutes stay in range.
	 */
	private void startSleepTime()
	{
		Log.d(LOGTAG, "startSleepTime-> interval is ->" + mSleepTimeInterval * 1000);
		stopSleepTime();
		//send delay message to stop player; interval is in minutes
        mHandler.sendEmptyMessageDelayed(MSG_FIX_TIME_OCCUR, mSleepTimeInterval* 1000 * 60);
	
	}
	
	/**
	 * Cancels only a pending timer; a timer that has already fired is not undone.
	 */
	private void stopSleepTime()
	{
		Log.d(LOGTAG, "stopSleepTime"); 
		//remove the pending sleep time message.
		mHandler.removeMessages(MSG_FIX_TIME_OCCUR);
	}
	
	/**
	 * Logs the milliseconds since boot, deep sleep included, and the calling thread's running time
	 * in milliseconds.
	 */
	private void logClockTimes()
	{
		//从手机启动到现在的毫秒数。
		Log.d("TAG", "SystemClock.elapsedRealtime()->" + SystemClock.elapsedRealtime());
		//当前线程到现在，执行的时间，毫秒的单位。
		Log.d("TAG", "SystemClock.SystemClock.currentThreadTimeMillis()->" + SystemClock.currentThreadTimeMillis());
		
	}
}
