/*
 * Plays one video URI in a fullscreen landscape activity with a title bar and a control bar that
 * slide in and out, a seek bar, a screen-mode toggle, brightness steps and a battery icon.
 * onCreate wires the views and listeners, then startPlay hands the intent's URI to the VideoView.
 * When the video is prepared, onPrepared applies the scale, shows the duration, starts playback
 * and starts the handler's PROGRESS_CHANGED loop. That loop refreshes the seek bar and played time
 * every 100 ms, and a delayed HIDE_CONTROLER message hides the panels, so each path that shows
 * them re-arms that message through delayedHideControlPanel. Prior, next and completion go through
 * the static mContentProvider; brightness step and screen mode persist in activity preferences,
 * and onPause/onResume save and restore the play position.
 */
package com.project.mediacenter.player_video;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class VideoPlayerActivity extends Activity
{	
	/**
	 * Message codes for mHandler; HIDE_DELAY is the auto-hide delay in milliseconds used with
	 * sendEmptyMessageDelayed.
	 */
	private static final int PROGRESS_CHANGED	 		= 0;     
	private static final int HIDE_CONTROLER 			=1;  
	private static final int HIDE_DELAY				=6000;  
	
    private static final String TAG 					= "TAG";
    /**
     * Screen mode values are stored in mCurrentScreenMode and passed to setVideoScale; when the
     * stored mode is UNINITIALIZED, the prepared and size-changed callbacks fall back to DEFAULT,
     * and onPause/onResume skip saving and restoring the position.
     */
    private static final int SCREEN_MODE_FULL			= 0;
    private static final int SCREEN_MODE_DEFAULT		= 1;
    private static final int SCREEN_MODE_UNINITIALIZED 	= -1;
    /**
     * Written by getScreenSize in onCreate and onConfigurationChanged and read by setVideoScale,
     * so it must be refreshed before rescaling after a rotation.
     */
    private static int mScreenWidth					 	= 0;
    private static int mScreenHeight 					= 0;
    
    private TextView mTextTitle;
    private VideoView mVideoView;
    private View mUITitle ;
    private View mUIController ;
    private TextView mDurationTextView;
    private TextView mPlayedTextView;
    private ImageButton mBtnBack ;
    private ImageButton mBtnPlay ;
    private ImageButton mBtnNext ;
    private ImageButton mBtnPrior;
    private ImageButton mBtnBattery;
    private ImageButton mBtnRatio ;
    private ImageButton mBtnBrightness;
    private ImageView mAnimationImageView;
    private AnimationDrawable mAnimationBuffering;
    
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager ;
    private SeekBar mSeekBar;
    private Toast mMsg;
    
    //check if come from local or online(www)
    private boolean mIsOnline  = false;   
    /**
     * Brightness step 1 to 4, cycled by the brightness button and mapped to window brightness by
     * adjustScreenBright; the loaded default is 3.
     */
    private int mScreenBrightness; // 亮度	
  
    //max and current voice
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    private int mCurrentScreenMode;
    
    /**
     * Captured in onPause only when the screen mode is initialized, and passed to seekTo in
     * onResume.
     */
    private int mPlayedTime;		// from onPause() to onResume()  video is seeked to mPlayedTime.
    
    
    //current state
    private boolean mIsPaused = false;  //check whether is paused
    
    private boolean mBatteryChargingStatus = false;
    /**
     * Stays -1 until a non-charging battery broadcast arrives, which updateBatteryImg shows as the
     * lowest icon because -1 is at most 4.
     */
    private int mBatteryLevel = -1;
    
    /**
     * Keys for the activity's own preferences, read in getActivityPreferences and written in
     * saveActivityPreferences.
     */
    private String mPreference_brightness = "mc_video_player_brightness";
    private String mPreference_screenmode = "mc_video_player_screenmode";		// set to mCurrentScreenMode.
    
    int xindex = 0;
    
	//////////////////////////////////////
	//  Broadcast out messages
	//////////////////////////////////////    
	public static final String BROADCAST_OUT_PLAY_VIDEO_START 			= "com.project.mediacenter.play_video_start";  
	public static final String BROADCAST_OUT_PLAY_VIDEO_COMPLETE 		= "com.project.mediacenter.play_video_complete";

	//////////////////////////////////////
	//  for interface 
	//////////////////////////////////////
    public static IMediaContentProvider mContentProvider = null;
     
    /**
     * Source of playlist content for the static mContentProvider field; this activity calls only
     * GetPriorContent and GetNextContent and discards the objects they return, so it never passes
     * them to startPlay.
     */
    public interface IMediaContentProvider
    {        
    	static final int MEDIA_TYPE_VIDEO = 1;
    	static final int MEDIA_TYPE_AUDIO = 2;
    	
    	public Object GetContent(int index, int type);   
    	
    	public int GetContentSize();  	
    	
    	public Object GetPriorContent();   
    	
    	public Object GetNextContent();    	
    }
    
	//////////////////////////////////////
	//  System function
	//////////////////////////////////////    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	mMsg = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setContentView(R.layout.v_ui_player_activity);
		
		Log.d(TAG, this.getIntent().toString());
		
		// Preferences must be loaded before adjustScreenBright reads mScreenBrightness and before
		// any prepared callback reads mCurrentScreenMode.
		getActivityPreferences();
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Runs once when the main queue first goes idle (returning false removes the handler),
		// which lets the first layout finish so showControllerPanel gets real view heights for its
		// slide distance instead of zero.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
		{			
			public boolean queueIdle()
			{
				Log.e(TAG, "IdleHandler->queueIdle");
				
		        if (mAnimationBuffering != null)
		        	mAnimationBuffering.start();
		        
				showControllerPanel(true);
				
				return false;
			}
			
		});	
		
		
		// One listener serves every button; onButtonClick tells them apart by view id.
		View.OnClickListener onBtnClick = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onButtonClick(v);
			}
			
		};
		
		//get controller
		mUITitle = findViewById(R.id.video_player_top_title);
		mUIController = findViewById(R.id.video_player_bottom_control);
		
		mDurationTextView = (TextView) findViewById(R.id.duration);
		mPlayedTextView = (TextView) findViewById(R.id.has_played);
		
		mBtnBack = (ImageButton) findViewById(R.id.id_video_view_title_back);
		mBtnBack.setOnClickListener(onBtnClick);
		
		mBtnBattery = (ImageButton) findViewById(R.id.id_video_view_title_battery);
		
		mBtnRatio = (ImageButton) findViewById(R.id.id_video_view_title_ratio);	
		mBtnRatio.setOnClickListener(onBtnClick);
		
		// Initial ratio icon; setScreenMode in onResume replaces it to match the stored mode.
		mBtnRatio.setImageResource(R.drawable.x_video_play_ratio_keepaspect);
		
		mAnimationImageView = ((ImageView)findViewById(R.id.video_player_animation_buffering));
		// The buffering frame animation is the ImageView's background; it is started in the idle
		// handler and stopped and hidden in onPrepared or onError.
		mAnimationBuffering = (AnimationDrawable)mAnimationImageView.getBackground();
		
		mTextTitle = (TextView)findViewById(R.id.id_text_view_title);
		mBtnPrior = (ImageButton) findViewById(R.id.bv_prior);
		mBtnPlay = (ImageButton) findViewById(R.id.bv_play);
		mBtnNext = (ImageButton) findViewById(R.id.bv_next);
		mBtnBrightness = (ImageButton) findViewById(R.id.bv_brightness);
		
 		// Needs mBtnBrightness, so it must come after the button lookups above.
 		adjustScreenBright(); 	
		
		//use surfaceview to play
		mVideoView = (VideoView)findViewById(R.id.video_player_videosurfaceview);
		// On error playback stops and the buffering animation is hidden; clearing mIsOnline makes
		// the seek bar seek on drag again and zeroes its secondary progress, and returning false
		// reports the error as not handled.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				mVideoView.stopPlayback();
				mIsOnline = false;
				if(mAnimationBuffering != null)
				{
					mAnimationImageView.setVisibility(View.GONE);
					mAnimationBuffering.stop();
				}
				Toast.makeText(VideoPlayerActivity.this, getResources().getString(R.string.vpa_msg_001), Toast.LENGTH_SHORT).show();
				return false;
			}
			
		});
		// The DEFAULT mode needs the video's own width and height, so the scale is reapplied
		// whenever the view reports a new video size.
		mVideoView.setVideoSizeChangedListener(new VideoView.IVideoSizeChangedListener()
		{			
			public void onSizeChanged()
			{
				if ( SCREEN_MODE_UNINITIALIZED == mCurrentScreenMode)
				{
					setVideoScale(SCREEN_MODE_DEFAULT);
					mCurrentScreenMode = SCREEN_MODE_DEFAULT;
				}
				else
				{
					setVideoScale(mCurrentScreenMode);
				}
					
			}			
		});
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		//get music stream volume range
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG,"video player volume max is :" + mMaxVolume);
		Log.d(TAG,"video player current volume is :" + mCurrentVolume);	
		
		mBtnPrior.setOnClickListener(onBtnClick);
		mBtnPlay.setOnClickListener(onBtnClick);
		mBtnNext.setOnClickListener(onBtnClick);
		mBtnBrightness.setOnClickListener(onBtnClick);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// Progress values are milliseconds because the max is the duration; drags seek only for
		// local files, and for streams the next PROGRESS_CHANGED tick pulls the bar back to the
		// playing position.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) 
			{
				if (fromUser) 
				{
					if (!mIsOnline)
						mVideoView.seekTo(progress);
				} 
			}

			public void onStartTrackingTouch(SeekBar arg0)
			{
				// Holding the thumb keeps the panels up; releasing re-arms the hide timer.
				mHandler.removeMessages(HIDE_CONTROLER);  
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, HIDE_DELAY); 
			}
			
		});
		
		// Must run before the first setVideoScale, which reads the screen size.
		getScreenSize();
		
		// Receives touches from onTouchEvent: a single tap toggles the panels, a double tap
		// toggles the screen mode, and a long press toggles pause the same way the play button
		// does.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{			
			//Invoked when a tap confirmed at first tap
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				Log.e(TAG, "mGestureDetector -> onSingleTapConfirmed");
				
				//if is showing, dismiss
				if(!mUIController.isShown())
				{
					showControllerPanel(true);
					// hide after HIDE_DELAY milliseconds.
					delayedHideControlPanel(true);
				}
				else
				{					
					// Cancels the pending hide before hiding now, so no stale message fires later.
					delayedHideControlPanel(false);
		        	showControllerPanel(false);
				}
		        return true;
			}
			
			public boolean onDoubleTap(MotionEvent e)
			{
				Log.e(TAG, "mGestureDetector -> onDoubleTap");
				
				changeScreenMode();
				
				return true;
			}

			public void onLongPress(MotionEvent e)
			{
				Log.e(TAG, "mGestureDetector -> onLongPress");
				
				if (mIsPaused )
				{
					mVideoView.start();
					mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
					delayedHideControlPanel(true);
				}
				else
				{
					//pause the video
					mVideoView.pause();
					mBtnPlay.setImageResource(R.drawable.x_video_play_control_play);
					delayedHideControlPanel(false);
					//show the view
					showControllerPanel(true);
				}
				// Flipped after the branch, so each long press alternates between the two
				// branches.
				mIsPaused = !mIsPaused;
			}
		});
		
		// Playback starts only here, once the media is prepared, so the scale, duration, seek bar
		// max and progress loop are all set up from the prepared video.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer arg0)
			{
				//check if the current mode are zoom_fit or zoom_full
				if ( SCREEN_MODE_UNINITIALIZED == mCurrentScreenMode)
				{
					setVideoScale(SCREEN_MODE_DEFAULT);
					mCurrentScreenMode = SCREEN_MODE_DEFAULT;
				}
				else
				{
					setVideoScale(mCurrentScreenMode);
				}
				
				if(!mUIController.isShown())
				{
					showControllerPanel(true);
				}
				
				//stop the buffering animation
				if(mAnimationBuffering != null)
				{
					mAnimationImageView.setVisibility(View.GONE);
					mAnimationBuffering.stop();
				}
				
				//get video duration
				int time = mVideoView.getDuration();			
				mSeekBar.setMax(time);
				
				//set integer time to 00:00:00 format
				int totalSecondes = time / 1000;
				int hours = totalSecondes / 3600;
				int minutes = (totalSecondes / 60) % 60;
				int secondes = totalSecondes % 60;
				mDurationTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, secondes));
				
				mVideoView.start();
				mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
				
				//hide after HIDE_DELAY milliseconds.
				delayedHideControlPanel(true);
				
				// start sync bar.
				mHandler.removeMessages(PROGRESS_CHANGED);
				mHandler.sendEmptyMessage(PROGRESS_CHANGED);
				
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			public void onCompletion(MediaPlayer arg0) 
			{
				// Only asks the provider for the next item; with no provider set, the activity
				// stays on the finished video.
				goNext();
			}
		});
		
		// With no data URI, startPlay just shows the play icon and nothing is prepared.
		Uri uri = getIntent().getData();
		startPlay(uri);
    }

	private void startPlay(Uri uri)
	{	
		if( uri != null )
		{
			String scheme = uri.getScheme();
			Log.e(TAG, "play file is :" + uri.toString() + "  scheme is:" + scheme);
			// Common.isStreamBuffer decides from the scheme alone whether the source is a stream,
			// which turns off seeking on drag and turns on the buffer bar.
			if(Common.isStreamBuffer(scheme))
			{
				mIsOnline = true;
			}
			else
			{
				mIsOnline = false;
			}
			mTextTitle.setText(Common.getFileName(uri.getPath()));
			// Stops any current playback before setting the new URI, so a second call replaces the
			// video rather than layering over it.
			mVideoView.stopPlayback();
			mVideoView.setVideoURI(uri);
			
			//update for button image
			mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
		}
		else
		{
			mBtnPlay.setImageResource(R.drawable.x_video_play_control_play);
		}
	
	}
	//////////////////////////////////////
	//  Control functions
	//////////////////////////////////////    
	private void onButtonClick(View v)
	{    
        // Cancels the pending hide on entry and re-arms it at the end, so any button press keeps
        // the panels up for a full HIDE_DELAY from now.
        delayedHideControlPanel(false);
        
        if (v.getId() == R.id.id_video_view_title_back) 
		{	
			finish();
		}
		else if (v.getId() == R.id.id_video_view_title_ratio) 
		{
			changeScreenMode();
		}	
		else if (v.getId() == R.id.bv_brightness)
		{	
			mScreenBrightness++;
			// Cycles the step 1, 2, 3, 4, 1; for example 4 becomes 5, which wraps to 1.
			mScreenBrightness = (mScreenBrightness > 4) ? 1: mScreenBrightness;
		
			adjustScreenBright();
		}		
		else if (v.getId() == R.id.bv_prior)
		{		
			// Only the prior path clears mIsOnline before asking the provider; the next path
			// leaves it as is.
			mIsOnline = false;
			goPrior();
		}
		else if (v.getId() == R.id.bv_play)
		{
			//check if pause
			if (mIsPaused)
			{
				mVideoView.start();
				mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
				delayedHideControlPanel(true);
			}
			else
			{
				mVideoView.pause();
				mBtnPlay.setImageResource(R.drawable.x_video_play_control_play);
			}			
			mIsPaused = !mIsPaused;
		}
		else if (v.getId() == R.id.bv_next)
		{
			goNext();
		}
        delayedHideControlPanel(true);
	}
	
	/**
	 * FULL switches to DEFAULT; any other mode, UNINITIALIZED included, switches to FULL. The icon
	 * mapping matches setScreenMode.
	 */
	private void changeScreenMode()
	{
		Log.e(TAG, "mGestureDetector -> onDoubleTap");
		
		if (mCurrentScreenMode == SCREEN_MODE_FULL)
		{
			setVideoScale(SCREEN_MODE_DEFAULT);
			mCurrentScreenMode = SCREEN_MODE_DEFAULT;
			mBtnRatio.setImageResource(R.drawable.x_video_play_ratio_overlookaspect);
		}
		else
		{
			setVideoScale(SCREEN_MODE_FULL);
			mCurrentScreenMode = SCREEN_MODE_FULL;
			mBtnRatio.setImageResource(R.drawable.x_video_play_ratio_keepaspect);
		}
		
		delayedHideControlPanel(true);
		
	}
	
	/**
	 * Applies a mode and keeps the ratio icon in step with it; onResume uses it to restore the
	 * stored mode.
	 */
	private void setScreenMode(int mode)
	{
		setVideoScale(mode);
		mCurrentScreenMode = mode;
		
		if (mCurrentScreenMode == SCREEN_MODE_FULL)
		{
			mBtnRatio.setImageResource(R.drawable.x_video_play_ratio_keepaspect);
		}
		else
		{
			mBtnRatio.setImageResource(R.drawable.x_video_play_ratio_overlookaspect);
		}

	}
	
    @Override  
    public boolean onTouchEvent(MotionEvent event)
    {  
    	Log.e(TAG, "onTouchEvent");
    	
    	// Touches the detector does not consume fall through to the default Activity handling.
    	boolean consumed = mGestureDetector.onTouchEvent(event);  	
        if(!consumed)
        {
            return super.onTouchEvent(event); 
        } 
        return consumed;
    }  
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	Log.d(TAG, "VideoPlayerActivity->onConfigurationChanged()");
    	// The screen size is refreshed first because setVideoScale reads it; visible panels are
    	// shown again so their slide uses the new heights, and the hide timer is restarted.
    	getScreenSize();
    	
    	if ( SCREEN_MODE_UNINITIALIZED != mCurrentScreenMode)
    	{
    		setVideoScale(mCurrentScreenMode);
    	}
    	
		if(mUIController.isShown())
		{					
    		delayedHideControlPanel(false);
			showControllerPanel(true);
    		delayedHideControlPanel(true);
		}
		
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onPause() 
	{
		Log.e(TAG, "VideoPlayerActivity->onPause()");
		
		// Stops both handler loops so no tick or hide touches the views while paused.
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(HIDE_CONTROLER);
		
		//remember the position and pause the video
        if ( SCREEN_MODE_UNINITIALIZED != mCurrentScreenMode)
        {
        	mPlayedTime = mVideoView.getCurrentPosition();
    		mVideoView.pause();
    		mBtnPlay.setImageResource(R.drawable.x_video_play_control_play);
        }
        
        mVideoView.setVisibility(View.GONE);
        showControllerPanel(false);
        
		// Pairs with the registerReceiver call in onResume.
		if (mStatusReceiver != null)
		{
			unregisterReceiver(mStatusReceiver);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{		
		Log.e(TAG, "onResume-> seek to :" + mPlayedTime);

        // Forces landscape on every resume.
        if ( this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
        	this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }	
        
        //restore the position and screen mode
        if ( SCREEN_MODE_UNINITIALIZED != mCurrentScreenMode)
        {
        	mVideoView.setVisibility(View.VISIBLE);
      		// Seeks back to the position saved in onPause, then restarts playback and the progress
      		// loop.
      		mVideoView.seekTo(mPlayedTime);
      			
      		mVideoView.start();
      		mIsPaused = false;
      		mHandler.sendEmptyMessage(PROGRESS_CHANGED);
      		// The pause icon and hide timer are set only if playback has actually begun at this
      		// point.
      		if (mVideoView.isPlaying())
      		{
      			mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
      			delayedHideControlPanel(true);
      		}

      		setScreenMode(mCurrentScreenMode);
        }
        
		IntentFilter filter = new IntentFilter(); 
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state as soon as it is registered.
		filter.addAction(Intent.ACTION_BATTERY_CHANGED); // 添加需要监听的Action     
		this.registerReceiver(mStatusReceiver, filter);

		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		// Preferences are written each time the activity stops, so the brightness step and screen
		// mode carry over to the next launch.
		saveActivityPreferences();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Clears the static provider so it does not outlive this activity; any later instance
		// needs it set again.
		mContentProvider = null;
		
		if (mAnimationBuffering != null)
		{
			mAnimationBuffering.stop();
		}
		
		if (mVideoView.isPlaying())
		{
			mVideoView.stopPlayback();
		}
		
		mMsg.cancel();
		super.onDestroy();
	}
	
	//getScreenSize()
	private void getScreenSize() 
	{
		Display display = getWindowManager().getDefaultDisplay();//得到窗口管理器
		int screenWidth = display.getWidth();//得到屏幕宽度
		int screenHeight = display.getHeight();//得到屏幕高度
		Log.e(TAG, "getScreenSize()->screen size of width->" + screenWidth);
		Log.e(TAG, "getScreenSize()->screen size of height->" + screenHeight);
		
		mScreenHeight = screenHeight;  
		mScreenWidth  = screenWidth; 
	}
	
	
	/**
	 * True replaces any pending hide with a fresh one HIDE_DELAY from now; false only cancels the
	 * pending hide.
	 */
	private void delayedHideControlPanel(boolean wantHide)
	{
		if (wantHide)
		{
			//hide after HIDE_DELAY milliseconds.
			mHandler.removeMessages(HIDE_CONTROLER);
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, HIDE_DELAY);
		}
		else
		{
			mHandler.removeMessages(HIDE_CONTROLER); 
		}
	}
	
	/**
	 * Showing slides the control bar up from its own height below and the title down from its own
	 * height above over 500 ms; hiding slides them the other way and then sets both INVISIBLE,
	 * which isShown checks rely on.
	 */
	private void showControllerPanel(boolean bShow)
	{
		Log.d(TAG, "mScrrenWidth->" + mScreenWidth);
		Log.d(TAG, "mScrrenHeight->" + mScreenHeight);
		if (bShow)
		{
			mUIController.setVisibility(View.VISIBLE);
			mUITitle.setVisibility(View.VISIBLE);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
			alphaAnimation.setDuration(500);
			
			int XFromDelta = 0 ;
			int XToDelta = 0;
			int YFromDelta = mUIController.getHeight();
			int YToDelta = 0;
			TranslateAnimation translateAnimationController = new TranslateAnimation(
					XFromDelta , XToDelta,
					YFromDelta , YToDelta);
			translateAnimationController.setDuration(500);
			mUIController.startAnimation(translateAnimationController);
			
			XFromDelta = 0 ;
			XToDelta = 0;
			YFromDelta = - mUITitle.getHeight();
			YToDelta = 0;
			TranslateAnimation translateAnimationTitle = new TranslateAnimation(
					XFromDelta , XToDelta,
					YFromDelta , YToDelta);
			translateAnimationTitle.setDuration(500);
			mUITitle.startAnimation(translateAnimationTitle);
		}
		else
		{
			//alpha animation
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
			alphaAnimation.setDuration(500);
			
			int XFromDelta = 0 ;
			int XToDelta = 0;
			int YFromDelta = 0;
			int YToDelta = mUIController.getHeight();
			TranslateAnimation translateAnimationController = new TranslateAnimation(
					XFromDelta , XToDelta,
					YFromDelta , YToDelta);
			translateAnimationController.setDuration(500);
			mUIController.startAnimation(translateAnimationController);
			
			XFromDelta = 0 ;
			XToDelta = 0;
			YFromDelta = 0;
			YToDelta = - mUITitle.getHeight();
			TranslateAnimation translateAnimationTitle = new TranslateAnimation(
					XFromDelta , XToDelta,
					YFromDelta , YToDelta);
			translateAnimationTitle.setDuration(500);
			mUITitle.startAnimation(translateAnimationTitle);

			mUIController.setVisibility(View.INVISIBLE);
			mUITitle.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**   
     * calculate the scale to zoom fit or zoom full screen    
     * @param flag =0 zoom full   
     * @param flag =1 zoom fit
     */     
	private void setVideoScale(int flag)  
	{
		// FULL stretches the surface to the whole screen and ignores the aspect ratio; DEFAULT
		// fits the video inside the screen keeping its ratio. Both record the mode, and any other
		// flag changes nothing.
		switch (flag) 
		{
		case SCREEN_MODE_FULL:	//zoom full
			Log.d(TAG, "screenWidth: " + mScreenWidth + " screenHeight: "
					+ mScreenHeight);
			//set surfaceview to full screen 
			mVideoView.setVideoScale(mScreenWidth, mScreenHeight);
			
			mCurrentScreenMode = SCREEN_MODE_FULL;
			break;

		case SCREEN_MODE_DEFAULT:	// zoom ratio
			int videoWidth = mVideoView.getVideoWidth();
			int videoHeight = mVideoView.getVideoHeight();
			int width = mScreenWidth;
			int height = mScreenHeight;
			
			//set surfaceview to video zoom ratio
			if (videoWidth > 0 && videoHeight > 0)
			{
				// Cross-multiplies to compare ratios in integers. With a 1280x720 screen and a
				// 640x480 video, 460800 is less than 614400, so width = 720*640/480 = 960 and the
				// result is 960x720; a 1920x800 video gives height 1280*800/1920 = 533. If either
				// video size is zero, the full screen size is used.
				if (videoWidth * height > width * videoHeight)
				{
					height = width * videoHeight / videoWidth;
				} else if (videoWidth * height < width * videoHeight)
				{
					width = height * videoWidth / videoHeight;
				}
			}
			Log.i("TAG", "setVideoScale() width :"+width + "    height:"+height);
			mVideoView.setVideoScale(width, height);
			
			mCurrentScreenMode = SCREEN_MODE_DEFAULT;
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Both navigation calls are no-ops while mContentProvider is null.
	 */
	private void goPrior()
    {
    	if (mContentProvider != null)
    	{
    		mContentProvider.GetPriorContent();
    	}
    }
	
	private void goNext()
    {
    	if(mContentProvider != null)
    	{
    		mContentProvider.GetNextContent();
    	}
    }
	
	
	private void popupLowBattery()
	{
   		Toast.makeText(this, getResources().getString(R.string.vpa_msg_002), Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Returns false only for low battery while not charging. If the charging-source file is
	 * missing, value stays null and the result is true; if the value parses to 0, the capacity
	 * file is read five times and averaged.
	 */
	private boolean batteryCheck() throws IOException
	{
		Log.d(TAG, "batteryCheck() is called");
		
		String value = null;
		InputStream in = null;
		int readBytes = 0;
		byte[] fileIn = new byte[10];
		try{
			in = new FileInputStream("/sys/class/power_supply/battery/charging_source");
		}catch (FileNotFoundException e) {
			Log.d(TAG, "batteryCheck FileNotFoundException->" + e.toString());
			e.printStackTrace();
		} finally{
			if(in != null){
				readBytes = in.read(fileIn);
				in.close();
			}
			if(readBytes != 0){
				// Drops the final byte read, so a value that ends in a newline yields just the
				// digits.
				value = new String(fileIn, 0, readBytes-1);
			}else{
				Log.w(TAG, "batteryCheck : read in length is 0..");
			}

		}
		
		// only check the capacity when not charging
		if( value != null 
				&& Common.stringToInt(value) == 0 )
		{
			int voltage = 0;
			
			//read 5 times voltage and get average
			for(int i = 0; i < 5; i++)
			{
				try {					
					voltage += Common.stringToInt(getVoltage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "batteryCheck : IOException : "+e);
					// Stops early on a read failure, but the partial sum is still divided by 5
					// below.
					break;
				}
			}
			
			//our low battery display level is 10% 
			if( voltage/5 <= 10)
			{
				Log.w(TAG, "batteryCheck : Low Battery..");		
				return false;
			}
		}		
		
		return true;	
	}
	
	/**
	 * Reads up to 100 bytes of the battery capacity file and returns it as a string without its
	 * last byte, or null if the file cannot be opened or nothing is read.
	 */
	private String getVoltage() throws IOException
	{
		Log.d(TAG, "getVoltage() is called");
		
		String value = null;
		InputStream in = null;
		int readBytes = 0;
		byte[] fileIn = new byte[100];
		for(int i = 0; i < fileIn.length; i++)	fileIn[i] = 0;		
		try{
			in = new FileInputStream("/sys/class/power_supply/battery/capacity");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "getVoltage : FileNotFoundException : "+e);
		}finally
		{
			if(in != null){
				readBytes = in.read(fileIn);
				in.close();
			}
			if(readBytes != 0){
				value = new String(fileIn, 0, readBytes-1);
			}

		}
		
		return value;
	}
    
    private void handleBatteryChanged(Intent intent)
    {
        // Unknown and charging states show the charging icon and keep the old level; any other
        // state converts the level to a percent of scale, for example level 45 with scale 50 gives
        // 90.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, scale);

        Log.v(TAG, "handleBatteryChanged : Level = " + level + "/" + scale + ", Status = " + status);

        switch (status)
        {
        	case BatteryManager.BATTERY_STATUS_UNKNOWN:
        	case BatteryManager.BATTERY_STATUS_CHARGING:
        		mBatteryChargingStatus = true;
        		break;
        	default:
        		mBatteryChargingStatus = false;
        		mBatteryLevel = (level * 100) / scale;
        		break;
        }
               
        updateBatteryImg();
    }
    
    public void updateBatteryImg() {
    	if (mBatteryChargingStatus) {
    		mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_charging);
    	} else {
    		int level = mBatteryLevel;
    		// Bands: up to 4, 5 to 19, 20 to 34, 35 to 49, 50 to 64, 65 to 79, and 80 or more,
    		// each with its own icon; 90 selects icon 06.
    		if (level <= 4) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_00);
    		} else if (level > 4 && level <= 19) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_01);
    		} else if (level > 19 && level <= 34) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_02);
    		} else if (level > 34 && level <= 49) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_03);
    		} else if (level > 49 && level <= 64) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_04);
    		} else if (level > 64 && level <= 79) {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_05);
    		} else {
    			mBtnBattery.setImageResource(R.drawable.video_player_battery_icon_06);
    		}
    	}
    }
	private boolean checkLockScreenOn()
	{
		boolean flagKeyguard = false;
		// Returns true only when the keyguard restricts input, meaning the lock screen is showing.
		KeyguardManager keyguardManager = ( KeyguardManager ) getSystemService( Context.KEYGUARD_SERVICE );
		
		if(keyguardManager != null){			
			if( keyguardManager.inKeyguardRestrictedInputMode())
			{  
				Log.d(TAG, "checkLockScreenOn() - Lock screen on");
				flagKeyguard = true;
			}
		}
		
		return flagKeyguard; 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyUp() - key event :" + keyCode);
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Only logs; a URI in a later intent to this running instance is not passed to startPlay.
		super.onNewIntent(intent);
		Log.d(TAG, "VideoPlayerActivity->onNewIntent()");
	}
	
   private void getActivityPreferences()
    {    	
    	// getPreferences keeps a file private to this activity; defaults are step 3 and
    	// SCREEN_MODE_DEFAULT.
    	SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        mScreenBrightness = settings.getInt(mPreference_brightness, 3);
        mCurrentScreenMode = settings.getInt(mPreference_screenmode, SCREEN_MODE_DEFAULT);
    }
    
    protected void saveActivityPreferences()
    { 
    	SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = pref.edit();
    	
    	editor.putInt(mPreference_brightness, mScreenBrightness);
    	editor.putInt(mPreference_screenmode, mCurrentScreenMode);    	
        
    	// commit writes synchronously, so the values are on disk before onStop returns.
    	editor.commit();  	
    }
	
	private void adjustScreenBright()
	{
		int level;
		Log.d(TAG, "adjustScreenBright-> level is : " + mScreenBrightness);		
		// Steps 1 to 4 map to levels 0, 3, 6 and 9; any other value acts like step 3.
		if(1 == mScreenBrightness)
		{
			level = 0;
			mBtnBrightness.setImageResource(R.drawable.video_player_brightness_icon_01);
		}
		else if(2 == mScreenBrightness)
		{
			level = 3;
			mBtnBrightness.setImageResource(R.drawable.video_player_brightness_icon_02);
		}
		else if(3 == mScreenBrightness)
		{
			level = 6;
			mBtnBrightness.setImageResource(R.drawable.video_player_brightness_icon_03);
		}
		else if(4 == mScreenBrightness)
		{
			level = 9;
			mBtnBrightness.setImageResource(R.drawable.video_player_brightness_icon_04);
		}
		else
		{
			level = 6;
			mBtnBrightness.setImageResource(R.drawable.video_player_brightness_icon_03);
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		//minimum value is 0.12.
		if(level == 0)
		{
			// Level 0 becomes 0.12; other levels give (level+1)*0.1, so step 2 is 0.4 and step 4
			// is 1.0. This changes only this window's brightness.
			lp.screenBrightness = 0.12f;
		}
		else
		{
			//maximum value is 1. 
			lp.screenBrightness = (level + 1) * 0.1f;
		}
		
		getWindow().setAttributes(lp);
	}
	////////////////////////////
	// Message handle
	////////////////////////////
	Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PROGRESS_CHANGED:
				{
					int i = 0;
					int iposition=mVideoView.getCurrentPosition();
					
					mSeekBar.setProgress(iposition);
					
					if (mIsOnline)
					{
						//set the progress of buffer
						i = mVideoView.getBufferPercentage();
						// The buffer percent is scaled to the seek bar max; for a 600000 ms video
						// at 25% the secondary bar reaches 150000.
						mSeekBar.setSecondaryProgress(mSeekBar.getMax() * i/100 );
					}
					else
					{
						//not buffer
						mSeekBar.setSecondaryProgress(0);
					}			
					
					// calculate current progress
					int s = iposition / 1000;
					int m = s / 60;
					int h = m / 60;
					s = s % 60;
					m = m % 60;
					mPlayedTextView.setText(String.format("%02d:%02d:%02d", h, m, s));
				// sync every 0.1 seconde.
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
					break;
				}
				case HIDE_CONTROLER:
				{
					showControllerPanel(false);
					break;
				}

			}
			super.handleMessage(msg);
		}
		
	};
	
	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			Log.d(TAG, "VideoPlayerActiviery->mStatusReceiver - status" + action);
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
            {
            	Log.d(TAG, "VideoPlayerActiviery->mStatusReceiver - handleBatteryChanged");
            	// The icon is updated from the broadcast first, then the file-based check decides
            	// whether to warn; an IOException from that check is logged and no toast is shown.
            	handleBatteryChanged(intent);
		            try
					{
						if(!batteryCheck())
						{
							popupLowBattery();						
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "BatteryChecker IOException occured :" + e.toString());
					}
            }
		}
    };
}
