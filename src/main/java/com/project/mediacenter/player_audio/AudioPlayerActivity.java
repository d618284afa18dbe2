/*
 * Drives the audio playback screen, which talks to AudioPlayerService through an inherited binder.
 * Each time the bind completes, startPlayback builds the playlist from one of four sources: the
 * intent URI, a parcelled DataEntity optionally expanded through the static mContentProvider, the
 * service's current queue, or the stored playlist table. Every song is added to both the list
 * adapter and the service in the same order, so list positions and service indexes match, and
 * playback itself is started later by the idle handler through mPendingPlay. The screen has a list
 * mode and a cover mode; in cover mode three image views form a ring that rotates on a horizontal
 * fling, and the end of each rotation advances mCurrentIndex and plays that song. Service
 * broadcasts update the play button, the selection and a blinking play time, while mHandler
 * schedules the volume bar hide, the blink and the sleep-timer countdown.
 */
package com.project.mediacenter.player_audio;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.project.mediacenter.HelpDialog;
import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.Setting;
import com.project.mediacenter.database.DBHelper;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.files.MediaListAdapter;
import com.project.mediacenter.files.Rotate3d;
import com.project.mediacenter.files.Rotate3dAnimation;
import com.project.mediacenter.player_video.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mPlayerService is inherited and stays null until the service is bound, so handlers test it
 * before use; a RemoteException from it usually ends the app through MyApp.forceExit.
 */
@SuppressWarnings("deprecation")
public class AudioPlayerActivity extends APActivity
{
	/**
	 * Container that receives the cover-mode touches and the mode-switch rotation; its half width
	 * and half height are the pivot for every 3D animation.
	 */
	private View mContainer;
	/**
	 * Three cover views used as a ring: the one at mCurrentShowImageIndex is visible, and its left
	 * and right neighbours hold the previous and next song's art so a slide can start at once.
	 */
	private ImageView[] mImageView;
	/**
	 * Index into mImageView of the visible cover; moveLeft and moveRight change it as soon as a
	 * slide starts, before the song index moves.
	 */
	private int mCurrentShowImageIndex = 0;
	private GestureDetector mGestureDetector;
	/**
	 * Minimum horizontal finger travel in pixels before a fling counts as a slide.
	 */
	private static final int MAJOR_MOVE = 60;
	/**
	 * Slot 0 is true while the incoming cover animates and slot 1 while the outgoing one does;
	 * canSlideImage refuses a new slide or mode switch until both end handlers have cleared them.
	 */
	private boolean[] mPlayingAnimation = new boolean[2];

	// list show
	private ListView mListView;
	/**
	 * List position of the current song, which is also its service index because both lists are
	 * filled in the same order; -1 means none, and onStop stores it as the last play index.
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * The content view is set and init has run before super.onCreate, and the idle handler added
	 * here is what actually starts playback that startPlayback only marks as pending.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		setContentView(R.layout.a_ui_play_view);
		
		// The idle handler runs each time the UI queue drains until the service is connected, so
		// playback queued by a bind that completes after the first idle pass is still picked up.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
            	idleMessage();
                // Returning false removes the idle handler, which happens on the first idle pass
                // after the service connects or once the activity is finishing.
                return mPlayerService == null && !isFinishing();
            }
        });
		getIntent().getExtras();
		init();
		super.onCreate(icicle);
	}

	/**
	 * With bEnableAdd true the background is desaturated and the tag cleared, meaning the song is
	 * not a favourite and a tap adds it; with false the BT_NOT_SELECTED matrix is applied and the
	 * tag set, meaning a tap removes it. The favourite click handler reads this tag as the state.
	 */
	private void changeButtonBackground(View button, boolean bEnableAdd)
	{
		if(bEnableAdd)
		{
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			button.getBackground().setColorFilter(f);
			button.setBackgroundDrawable(button.getBackground());
			button.setTag(null);
		}
		else
		{
			button.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
			button.setBackgroundDrawable(button.getBackground());
			button.setTag(button);
		}
	}
	
	/**
	 * Both arrays are 4x5 colour matrices in the row layout that ColorMatrix and
	 * ColorMatrixColorFilter expect, 20 values each.
	 */
	public static final float BT_SELECTED[] = new float[]// 选中
	{ 2, 0, 0, 0, 2, 0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };
	public static final float BT_NOT_SELECTED[] = new float[] // 未选中
	{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	/**
	 * Preferences are read before any view is set up because mPlayMode picks the play-mode icon
	 * level, and the volume is read so the seek bar starts at the real stream level.
	 */
	private void init()
	{
		mDatabase = new DBHelper(this);
		getActivityPreferences();

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// A single Toast is reused by showMsg, so a new message replaces the one on screen instead
		// of queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mBtnPlay = (ImageButton)findViewById(R.id.play);
		mBtnFavorite = (ImageView)findViewById(R.id.button);
		mBtnPrevious = (ImageButton)findViewById(R.id.previous);
		mBtnNext = (ImageButton)findViewById(R.id.next);
		mPlayProgress = (SeekBar)findViewById(R.id.play_progress);
		mTxtPlayTime = (TextView)findViewById(R.id.play_time);
		mTxtSongTime = (TextView)findViewById(R.id.song_time);
		mViewTop = findViewById(R.id.area_top);
		mViewBottom = findViewById(R.id.area_bottom);
		mBtnFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// With an empty list there is no current item to add or remove.
				if(!canOp()) return;
				
				DataEntity file = (DataEntity)mListView.getItemAtPosition(mCurrentIndex);
				// A non-null tag means the song is already in the favourites list, as set by
				// fillFileInfo through changeButtonBackground.
				if(mBtnFavorite.getTag() != null)
				{
					// Only -1 is treated as a failed delete; any other result counts as removed
					// and flips the button back.
					if(-1 != mDatabase.dbMD_delete("audio", Define.LIST_PLAYLIST_SUB_ITEM[2], file.path))
					{	
						changeButtonBackground(mBtnFavorite, true);
						showMsg(getResources().getString(R.string.apa_msg_001));
					}
					else
					{
						showMsg(getResources().getString(R.string.apa_msg_002));
					}
				}
				else
				{
					// ret starts at 1 so the insert goes ahead when no earlier record exists; when
					// a record for this path exists outside the recent list it is deleted first,
					// and the insert runs only if that delete reports more than zero rows.
					long ret = 1;
					if(Database.getInstance().db().dbMD_isExistNotInRecently("audio", file.path))
					{
						ret = mDatabase.dbMD_delete_by_uri("audio", file.path);
					}
					
					if(ret > 0)
					{
						if(mDatabase.dbMD_insert("audio",Define.LIST_PLAYLIST_SUB_ITEM[2], file.path, null,null) > 0)
						{
							changeButtonBackground(mBtnFavorite, false);
							showMsg(getResources().getString(R.string.apa_msg_003));
						}
						else
						{
							showMsg(getResources().getString(R.string.apa_msg_004));
						}
					}
					else
					{
						showMsg(getResources().getString(R.string.apa_msg_004));
					}
				}
			}
		});
		
		mImageView = new ImageView[3];
		mImageView[0] = (ImageView)findViewById(R.id.img1);
		mImageView[1] = (ImageView)findViewById(R.id.img2);
		mImageView[2] = (ImageView)findViewById(R.id.img3);
		mContainer = findViewById(R.id.container);
		
		// Every touch on the container is consumed and fed to the detector; mGestureDetector is
		// created a few lines below, before any touch can arrive.
		mContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		// At this point the container has not been laid out, so its size is zero and this first
		// set of animations pivots at (0,0); later calls rebuild them once the container has a
		// size.
		createAnimation();
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// A slide needs more than one song, no slide in progress, more than 60 px of
				// travel and a mostly horizontal motion. Example: dX = -80, velocityX = -1200,
				// velocityY = 300 passes every test and calls moveLeft.
				int dX = (int) (e2.getX() - e1.getX());
				
				if ((mListView.getCount() > 1) && (canSlideImage()) && (Math.abs(dX) > MAJOR_MOVE) && (Math.abs(velocityX) > Math.abs(velocityY)))
				{
					// A positive velocity means the finger moved right, which brings in the left
					// cover and steps back one song.
					if (velocityX > 0)
					{
						moveRight();
					}
					else
					{
						moveLeft();
					}
				}
				return true;
			}
		});
		
		mListView = (ListView)findViewById(R.id.list);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping a row plays it at once and makes it the current index.
				mCurrentIndex = position;
				playByCurrent();
			}
		};

		mListView.setOnItemClickListener(itemClickListener);
		mListView.setDivider(null);

		// controller
		playVolumeContainer = findViewById(R.id.play_volume_container);
		mTxtTitle = (TextView)findViewById(R.id.txt_title);
		mTxtDisplay = (TextView)findViewById(R.id.txt_display);
		mVolumeButton = (ImageView)findViewById(R.id.btn_volume);
		mImgPlayMode = (ImageView)findViewById(R.id.play_mode);
		// The drawable level selects the icon for play modes 0 to 3.
		mImgPlayMode.getBackground().setLevel(mPlayMode);
		mSwitchModeButton = (ImageView)findViewById(R.id.btn_leftbutton);
		mVolumeSeekBar = (SeekBar)findViewById(R.id.play_volume_bar);
		mVolumeSeekBar.setMax(mMaxVolume);
		mVolumeSeekBar.setProgress(mCurrentVolume);
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				mCurrentVolume = mVolumeSeekBar.getProgress();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
				hideVolumeBar();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				mCurrentVolume = mVolumeSeekBar.getProgress();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
				hideVolumeBar();
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				hideVolumeBar();
			}
		});

		mImgPlayMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cycles 0, 1, 2, 3, 0: from 3 the increment gives 4, which is above 3 and wraps
				// to 0. The new mode indexes Define.PLAY_MODE_PROMPT, so that array needs at least
				// four entries.
				mPlayMode = (++mPlayMode) > 3 ? 0 : mPlayMode;
				mImgPlayMode.getBackground().setLevel(mPlayMode);
				showMsg(Define.PLAY_MODE_PROMPT[mPlayMode]);
				if(mPlayerService != null)
				{
					try
					{
						mPlayerService.setPlayMode(mPlayMode);
					}
					catch (RemoteException e)
					{
						MyApp.forceExit();
					}
				}
			}
		});
		mVolumeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Showing the bar also starts its hide timer, so it closes by itself after 3
				// seconds without use.
				if(playVolumeContainer.getVisibility() == View.VISIBLE)
				{
					playVolumeContainer.setVisibility(View.INVISIBLE);
				}
				else
				{
					playVolumeContainer.setVisibility(View.VISIBLE);
					hideVolumeBar();
				}
			}
		});
		mSwitchModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchListMode();
			}
		});
	}

	/**
	 * Static handoff set by another screen before this activity starts; startPlayback reads every
	 * audio item from it and then clears it, and onDestroy clears it as well.
	 */
	public static VideoPlayerActivity.IMediaContentProvider mContentProvider = null;

	// the main state
	private boolean isListMode()
	{
		// List mode is defined only by the list's visibility; cover mode makes the list INVISIBLE
		// rather than GONE.
		return mListView.getVisibility() == View.VISIBLE;
	}
	private void switchToListMode()
	{
		mListView.setVisibility(View.VISIBLE);
		// Only the visible cover is toggled; the other two stay invisible as moveLeft and
		// moveRight left them.
		getCanShowObject().setVisibility(View.GONE);
	}
	
	private void switchToPicMode()
	{
		mListView.setVisibility(View.INVISIBLE);
		getCanShowObject().setVisibility(View.VISIBLE);
	}
	
	/**
	 * The switch is refused while a slide runs or the list is empty; the container rotation starts
	 * first, then the visibilities swap at once underneath it.
	 */
	private void switchListMode()
	{
        if(canSlideImage())
        {
        	showModeChange();
            if(isListMode())
            {
            	switchToPicMode();
            }
            else
            {
            	switchToListMode();
            }
        }
	}
	
	@Override
	protected boolean canOp()
	{
		// Most playback and cover actions require at least one song in the list.
		return mListView.getCount() > 0;
	}
	
	private ImageView getCanShowObject()
	{
		return mImageView[mCurrentShowImageIndex];
	}
	
	/**
	 * Wraps around the three views: with index 0 the left neighbour is 2, and getRightImageIndex
	 * turns index 2 into 0.
	 */
	private int getLeftImageIndex()
	{
		int index = mCurrentShowImageIndex - 1;
		return (index == -1) ? (mImageView.length - 1) : index;
	}
	
	private int getRightImageIndex()
	{
		int index = mCurrentShowImageIndex + 1;
		return (index == mImageView.length) ? 0 : index;
	}
	
	private boolean canSlideImage()
	{
		return canOp() && (!mPlayingAnimation[0]) && (!mPlayingAnimation[1]);
	}
	
	/**
	 * Returns the song after the current one with wraparound, for example index 4 of 5 gives 0;
	 * with one song or none it returns null, and preloadImage then shows the default cover.
	 */
	private DataEntity getNextObject()
	{
		DataEntity object = null;
		int n = mListView.getCount();
		if(n > 1)
		{
			int pos = mCurrentIndex + 1;
			pos = (pos == n) ? 0 : pos;
			object = (DataEntity)mListView.getItemAtPosition(pos);
		}
		return object;
	}
	
	/**
	 * Mirror of getNextObject: index 0 of 5 gives 4, and null is returned when there are fewer
	 * than two songs.
	 */
	private DataEntity getPriorObject()
	{
		DataEntity object = null;
		int n = mListView.getCount();
		if(n > 1)
		{
			int pos = mCurrentIndex - 1;
			pos = (pos < 0) ? (n - 1) : pos;
			object = (DataEntity)mListView.getItemAtPosition(pos);
		}
		return object;
	}
	
	/**
	 * Fills the left neighbour with the previous song's album art and the right neighbour with the
	 * next one's, falling back to the default cover when there is no art path or the file is
	 * absent. It has to run after both mCurrentIndex and mCurrentShowImageIndex are updated, which
	 * is why the show animations and fillFileInfo call it last.
	 */
	private void preloadImage()
	{
		Log.d(TAG, "preloadImage=>");
		int tc = mCurrentShowImageIndex;
		Uri uri = null;
		
		// load left
		int tl = getLeftImageIndex();
		
		DataEntity priorObject = getPriorObject();
		if(priorObject != null)
		{
			String sPriorImageUrl = getAlbum_art(priorObject.path);
			if(Common.fileIsExist(sPriorImageUrl))
			{
				uri = Uri.parse(sPriorImageUrl);
			}
		}
		if(uri != null)
		{
			mImageView[tl].setImageURI(uri);
		}
		else
		{
			mImageView[tl].setImageResource(R.drawable.img_album_cover_default);
		}
		
		// load right
		uri = null;
		int tr = getRightImageIndex();
		DataEntity object = getNextObject();
		if(object != null)
		{
			String sImageUrl = getAlbum_art(object.path);
			if(Common.fileIsExist(sImageUrl))
			{
				uri = Uri.parse(sImageUrl);
			}
		}
		if(uri != null)
		{
			mImageView[tr].setImageURI(uri);
		}
		else
		{
			mImageView[tr].setImageResource(R.drawable.img_album_cover_default);
		}
		Log.d(TAG, "prload image : tl=" + tl + "   tc =" + tc + "    tr=" + tr);
	}

	Rotate3dAnimation mRotation;
	Rotate3d mLeftShowAnimation;
	Rotate3d mLeftHideAnimation;
	Rotate3d mRightShowAnimation;
	Rotate3d mRightHideAnimation;
	
	/**
	 * Rebuilds all five animations around the container's centre each time the container has a
	 * size; while the size is zero it keeps any animations it already built and only builds
	 * pivot-(0,0) ones if none exist yet.
	 */
	private void createAnimation()
	{
		float x = mContainer.getWidth() / 2.0f;
		float y = mContainer.getHeight() / 2.0f;
		// keep the existing animations while the container has no size yet
		if(((x < 1) || (y < 1)) && (mLeftShowAnimation != null))
		{
			return ;
		}
		
		Log.d(TAG, " X = " + x + " Y = " + y);
		// The left pair turns the incoming cover from 90 to 0 degrees and the outgoing one from 0
		// to -90; the right pair below uses the opposite signs. All four last 1000 ms, so both
		// flags clear at about the same time.
		mLeftShowAnimation = new Rotate3d(90, 0, x, y);
		mLeftHideAnimation = new Rotate3d(0, -90, x, y);
		mLeftHideAnimation.setDuration(1000);
		mLeftShowAnimation.setDuration(1000);
		
		mRightShowAnimation = new Rotate3d(-90, 0, x, y);
		mRightHideAnimation = new Rotate3d(0, 90, x, y);
		mRightShowAnimation.setDuration(1000);
		mRightHideAnimation.setDuration(1000);
		
		mLeftShowAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			// The song changes only when the incoming cover finishes: the index advances with
			// wraparound, for example 4 of 5 becomes 0, then it plays, the neighbours reload and
			// slot 0 clears.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mCurrentIndex++;
				mCurrentIndex = (mCurrentIndex == mListView.getCount()) ? 0 : mCurrentIndex;
				playByCurrent();
				preloadImage();
				mPlayingAnimation[0] = false;
			}
		});
		mLeftHideAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Only the hide flag is cleared here; the song change belongs to the show
				// animation.
				mPlayingAnimation[1] = false;
			}
		});
		
		mRightShowAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Steps back with wraparound, for example 0 becomes count - 1, then plays and
				// reloads the neighbours.
				mCurrentIndex--;
				mCurrentIndex = (mCurrentIndex == -1) ? (mListView.getCount() - 1) : mCurrentIndex;
				playByCurrent();
				preloadImage();
				mPlayingAnimation[0] = false;
			}
		});
		
		mRightHideAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mPlayingAnimation[1] = false;
			}
		});
		
		// side switcher animation
		mRotation = new Rotate3dAnimation(90, 0, x, y, 0, false);
		// The mode-switch turn takes 600 ms with an accelerating interpolator, and its listener
		// does nothing.
		mRotation.setDuration(600);
		mRotation.setInterpolator(new AccelerateInterpolator());
		mRotation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{}
		});
	}
	
	/**
	 * Both flags are set before either animation starts so no second fling can begin; the right
	 * neighbour turns in, the current cover turns out, and only the right one is left visible. The
	 * song index moves later, in mLeftShowAnimation's end handler.
	 */
	private void moveLeft()
	{
		createAnimation();
		int right = getRightImageIndex();
		Log.d(TAG, "rigth = " + right + "    showing = " + mCurrentShowImageIndex);
		mPlayingAnimation[0] = true;
		mPlayingAnimation[1] = true;

		mImageView[right].startAnimation(mLeftShowAnimation);
		mImageView[mCurrentShowImageIndex].startAnimation(mLeftHideAnimation);

		mImageView[0].setVisibility(View.INVISIBLE);
		mImageView[1].setVisibility(View.INVISIBLE);
		mImageView[2].setVisibility(View.INVISIBLE);
		mImageView[right].setVisibility(View.VISIBLE);
		mCurrentShowImageIndex = right;
	}
	
	/**
	 * Mirror of moveLeft: the left neighbour turns in, and mRightShowAnimation's end handler steps
	 * the song index back.
	 */
	private void moveRight()
	{
		createAnimation();
		int left = getLeftImageIndex();
		Log.d(TAG, "left = " + left + "    showing = " + mCurrentShowImageIndex);
		mPlayingAnimation[0] = true;
		mPlayingAnimation[1] = true;
		
		mImageView[left].startAnimation(mRightShowAnimation);
		mImageView[mCurrentShowImageIndex].startAnimation(mRightHideAnimation);
		
		mImageView[0].setVisibility(View.INVISIBLE);
		mImageView[1].setVisibility(View.INVISIBLE);
		mImageView[2].setVisibility(View.INVISIBLE);
		mImageView[left].setVisibility(View.VISIBLE);
		mCurrentShowImageIndex = left;
	}
	
	/**
	 * Rebuilt first so the rotation uses the container's current centre.
	 */
	private void showModeChange()
	{
		createAnimation();
		mContainer.startAnimation(mRotation);
	}
	
	/**
	 * Coming back to the screen hides the playback notification; onStop shows it again while the
	 * service is playing.
	 */
	@Override
	public void onStart()
	{
		if (mPlayerService != null)
		{
			try
			{
				mPlayerService.hideNotification();
			}
			catch (RemoteException e)
			{
				MyApp.forceExit();
			}
		}
		super.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public void onStop()
	{
		// The current index and play mode are saved before the notification decision, so they are
		// stored even when the service call fails.
		saveActivityPreferences();
		if (mPlayerService != null)
		{
			try
			{
				// The started status is treated as playing here and in startPlayback; the
				// notification is shown only then.
				if(mPlayerService.getStatus() == AudioPlayerService.PLAY_STATUS_STARTED)
				{
					mPlayerService.showNotification();
				}
			}
			catch (RemoteException e)
			{
				MyApp.forceExit();
			}
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Log.e(TAG, "AudioPlayerActivity->onDestroy->");
		mDatabase.close();
		mDatabase = null;
		mToast.cancel();
		// Pending volume-hide, blink and countdown messages are dropped so none of them touches
		// this screen's views after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mContentProvider = null;
		super.onDestroy();
	}

	/**
	 * Cancelling first makes the new text appear at once instead of after the old toast times out.
	 */
	private void showMsg(String str)
	{
		mToast.cancel();
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * The service is filled before the adapter, and both receive the same sequence, which keeps a
	 * list position equal to its service index; if any argument is null nothing is added.
	 */
	private void addSongToAdapterAndService(DataEntity file,MediaListAdapter adapter) throws RemoteException
	{
		if((mPlayerService != null) && (file != null) && (adapter != null))
		{
			mPlayerService.addSong(file);
			adapter.add(file);
		}
	}
	
	// load song from the  table playlist sub item
	private void loadSongsFromDB(MediaListAdapter adapter) throws RemoteException
	{
		if((mPlayerService != null) && (adapter != null))
		{
			Cursor cursor = null;
			try {
				// Rows give the uri and name columns, and each song becomes a TYPE_DB entity. On
				// an empty cursor isAfterLast is already true, so the loop is skipped, and the
				// finally block closes the cursor even when addSong throws.
				cursor =  mDatabase.dbPIL_query();
				if(cursor != null)
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						String uri =  cursor.getString(cursor.getColumnIndex("uri"));
						String name =  cursor.getString(cursor.getColumnIndex("name"));
						DataEntity file = new DataEntity(uri, name, DataEntity.TYPE_DB);
						adapter.add(file);
						mPlayerService.addSong(file);
						cursor.moveToNext();
					}
				}
			} finally{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}
	/**
	 * Copies the service queue into the adapter in service order without changing the service.
	 */
	private void loadSongsFromService(MediaListAdapter adapter) throws RemoteException
	{
		if((mPlayerService != null) && (adapter != null))
		{
			int n = mPlayerService.countSong();
			for (int i = 0; i < n; i++)
			{
				adapter.add(mPlayerService.getSong(i));
			}
		}
	}

	/**
	 * Set by startPlayback when the service should start the chosen song; consumed by idleMessage
	 * on the next idle pass of the UI queue.
	 */
	private boolean mPendingPlay = false;
	private void idleMessage()
	{
		if(mPendingPlay)
		{
			if(mPlayerService != null)
			{
				startMonitorMessage();
				try 
				{
					mPlayerService.playIndexOf(mCurrentIndex);
				}
				catch (RemoteException e)
				{
					MyApp.forceExit();
				}
			}
			// The flag is cleared even when the service is still null, so a stale request is never
			// retried.
			mPendingPlay = false;
		}
	}

	/**
	 * Called on every bind. It chooses the playlist source, fills the adapter and service
	 * together, selects mCurrentIndex, and either leaves playback as it is or sets mPendingPlay so
	 * the idle handler starts it.
	 */
	private void startPlayback() throws RemoteException
	{
		if(mPlayerService == null)
		{
			Log.d(TAG, "mPlayerService is null");
			return;
		}

		mPlayerService.setPlayMode(mPlayMode);
		String willPlayFile = null;
		Uri uri = getIntent().getData();
		MediaListAdapter adapter = new MediaListAdapter(this,Define.AUDIO_PLAYER_ACTIVITY_LIST);
		if (uri != null)
		{
			Log.d(TAG, "-----------------------------");
			Log.d(TAG, "scheam ->" + uri.getScheme());
			Log.d(TAG, "toString ->" + uri.toString());
			Log.d(TAG, "getPath ->" + uri.getPath());
			if ((uri.getHost()) != null)
			{
				Log.d(TAG, "getHost ->" + uri.getHost());
			}
			Log.d(TAG, "-----------------------------");
		}
		else
		{
			Log.d(TAG, "just to start");
		}

		// The favourite button starts in the not-a-favourite state; fillFileInfo sets the real
		// state once a song is selected.
		changeButtonBackground(mBtnFavorite, true);
		if(uri == null)
		{
			DataEntity object = null;
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				object = (DataEntity) extras.getParcelable("data_entity");
			}

			if(object != null)
			{
				Log.d(TAG, "DataEntity ->name-->" + object.path + "   url-->" + object.displayname);
				// An explicit entity replaces the service queue entirely.
				mPlayerService.clearSong();
				willPlayFile = object.path;
				mCurrentIndex = -1;
				if (mContentProvider != null)
				{
					int contentSize = mContentProvider.GetContentSize();
					Log.d(TAG, "content size is ->" + contentSize);
					int j = 0;
					// j counts only non-null items, so it matches adapter positions. Example:
					// provider items [A, null, B] with B requested give j = 1 when B is found at i
					// = 2, and adapter position 1 is B.
					for (int i = 0; i < contentSize; i++)
					{
						DataEntity song = (DataEntity)mContentProvider.GetContent(i, VideoPlayerActivity.IMediaContentProvider.MEDIA_TYPE_AUDIO);
						if (song != null)
						{
							addSongToAdapterAndService(song,adapter);
							// Only the first song with a matching path becomes current; if none
							// matches, the index stays -1 and is set to 0 below.
							if((mCurrentIndex < 0) && willPlayFile.equals(song.path))
							{
								mCurrentIndex = j;
							}
							j++;
						}
					}
				}
				else
				{
					addSongToAdapterAndService(object,adapter);
				}
				
				mCurrentIndex =  (mCurrentIndex < 0) ? 0 : mCurrentIndex;
				mPlayerService.recordToDB();
			}
			else
			{
				// No URI and no entity: the screen was reopened, so it shows whatever the service
				// already holds, or else the stored playlist, without starting anything new.
				Log.d(TAG, "uri is null and DataEntity is null-->current play index is :"+mPlayerService.getCurrentPlayIndex());
				mCurrentIndex = -1;
				if(mPlayerService.countSong() > 0)
				{
					Log.d(TAG, "add song from service");
					loadSongsFromService(adapter);
					if(adapter.getCount() > 0)
					{
						// When the service is already playing, the pause icon and the progress
						// display are shown at once.
						if(mPlayerService.getStatus() == AudioPlayerService.PLAY_STATUS_STARTED)
						{
							mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
							refreshUI();
						}
						mCurrentIndex = mPlayerService.getCurrentPlayIndex();
					}
				}
				else
				{						
					Log.d(TAG, "add song from database");
					loadSongsFromDB(adapter);
					if(adapter.getCount() > 0)
					{
						// The saved index is used only when it fits the loaded list; a stored 7
						// with 5 rows falls back to 0.
						if((mLastPlayIndex >= 0) && (mLastPlayIndex < adapter.getCount()))
						{
							mCurrentIndex = mLastPlayIndex;
						}
						else
						{
							mCurrentIndex = 0;
						}
					}
				}
			}
		}
		else
		{
			// make uri -> DataEntity
			Log.d(TAG, "play from Uri ->getpath() :" + uri.getPath() + "      toString() :" + uri.toString());
			mPlayerService.clearSong();
			String scheme = uri.getScheme();
			// A streaming scheme keeps the full URI string as the path, while a local file keeps
			// only the path part; either has to equal a provider item's path to be matched below.
			mIsOnline = Common.isStreamBuffer(scheme);
			if (mIsOnline)
			{
				Log.e(TAG, "play online file is :" + uri.toString() + "  scheme is:" + scheme);
				willPlayFile = uri.toString();
			}
			else
			{
				Log.e(TAG, "play local file is :" + uri.getPath() + "  scheme is:" + scheme);
				willPlayFile = uri.getPath();
			}
			mCurrentIndex = -1;
			if (mContentProvider != null)
			{
				int contentSize = mContentProvider.GetContentSize();
				Log.d(TAG, "content size is ->" + contentSize);
				int j = 0;
				for (int i = 0; i < contentSize; i++)
				{
					DataEntity song = (DataEntity)mContentProvider.GetContent(i, VideoPlayerActivity.IMediaContentProvider.MEDIA_TYPE_AUDIO);
					if (song != null)
					{
						addSongToAdapterAndService(song,adapter);
						if((mCurrentIndex < 0) && willPlayFile.equals(song.path))
						{
							mCurrentIndex = j;
						}
						j++;
					}
				}
			}
			else
			{
				// Without a provider the single URI becomes a one-song TYPE_FILE playlist with no
				// display name.
				addSongToAdapterAndService(new DataEntity(willPlayFile, null, DataEntity.TYPE_FILE),adapter);
			}
			mCurrentIndex =  (mCurrentIndex < 0) ? 0 : mCurrentIndex;
			mPlayerService.recordToDB();
		}
		
		// Resetting the intent makes a later rebind take the no-input branch, which rebuilds the
		// list from the service queue instead of clearing it and adding the same songs again.
		setIntent(new Intent());
		mContentProvider = null;
		if(adapter.getCount() > 0)
		{
			// The adapter is attached and the selection applied only when a current index is
			// known.
			if(mCurrentIndex >= 0)
			{
				mListView.setAdapter(adapter);
				mPlayerService.setCurrentPlayIndex(mCurrentIndex);
				mListView.setSelection(mCurrentIndex);
				adapter.setSelectedIndex(mCurrentIndex);
				fillFileInfo();
			}
	
			// willPlayFile is null only in the no-input branch, so reopening the screen never
			// restarts playback.
			if(willPlayFile != null)
			{
				if(mPlayerService.getStatus() == AudioPlayerService.PLAY_STATUS_STARTED)
				{
	                String curFile = mPlayerService.getCurrentPlayFileName();
	                // If a different file is playing it is stopped and the new one queued; if the
	                // same file is playing, or its name is unknown, it keeps playing and only the
	                // UI is refreshed.
	                if((curFile != null) && (!curFile.equals(willPlayFile)))
	                {
	                	mPlayerService.stop();
	                	mPendingPlay = true;
	                }
	                else
	                {
	                	refreshUI();
	    				adapter.setSelectedIndex(mCurrentIndex);
	    				mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
	                }
				}
				else
				{
					mPendingPlay = true;
				}
			}
		}
	}
	
	@Override
	protected void startServiceMC()
	{
		// The service is started explicitly so that it keeps running after this screen unbinds.
		ContextWrapper localContextWrapper = new ContextWrapper(this);
		localContextWrapper.startService(new Intent(localContextWrapper, AudioPlayerService.class));
	}

	@Override
	protected void stopServiceMC()
	{
		ContextWrapper localContextWrapper = new ContextWrapper(this);
		localContextWrapper.stopService(new Intent(localContextWrapper, AudioPlayerService.class));
	}
	
	/**
	 * Runs each time the bind completes, so the playlist is rebuilt on every reconnection.
	 */
	@Override
	protected void onServiceConnectedMC(ComponentName name, IBinder service)
	{
		try
		{
			startPlayback();
		}
		catch (RemoteException e)
		{
			MyApp.forceExit();
		}
	}

	@Override
	protected void onServiceMonitorMC()
	{
		super.onServiceMonitorMC();
	}

	@Override
	protected void onBroadcastReceivedMC(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Play completion needs no work here; the service_play broadcast carries the new index.
		if (action.equals("com.project.mediacenter.playcomplete"))
		{
		}
		else if (action.equals("com.project.mediacenter.file_not_exist"))
		{
			if(mPlayerService != null)
			{
				try
				{
					// The toast names the missing file, and the service skips ahead only when
					// another song exists, so a single missing song simply stays selected.
					String file = mPlayerService.getCurrentPlayFileName();
					showMsg(String.format(getResources().getString(R.string.ui_text_044), file));
					if(mPlayerService.countSong() > 1)
					{
						mPlayerService.next();
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (action.equals("com.project.mediacenter.service_error"))
		{
			showMsg(getResources().getString(R.string.apa_msg_005));
			// fill the rigth play index
			try
			{
				// The index is read back from the service before moving on so next() starts from
				// the song that failed.
				mCurrentIndex = mPlayerService.getCurrentPlayIndex();
			}
			catch (RemoteException e)
			{
				MyApp.forceExit();
			}
			if(mListView.getCount() > 1)
			{
				next();
			}
			else
			{
				// With one song there is nothing to skip to, so the same row is re-highlighted and
				// its details redrawn.
				MediaListAdapter adapter = (MediaListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(mCurrentIndex);
				adapter.notifyDataSetChanged();
				mListView.setSelection(mCurrentIndex);
				fillFileInfo();
				refreshUI();
			}
		}
		else if (action.equals("com.project.mediacenter.service_stop"))
		{
			Log.e(TAG, "AudioPlayerActivity->BroadcastReceiver() the service was stoped");
			stopMonitorMessage();
		}
		else if (action.equals("com.project.mediacenter.service_play"))
		{
			try
			{
				Log.e(TAG, "AudioPlayerActivity->BroadcastReceiver() service play ->"+mPlayerService.getCurrentPlayIndex() +"       current ->"+mCurrentIndex);
				// Playing: pause icon, steady play time and progress monitoring; when the
				// service's index differs from this screen's, the list selection and the details
				// follow the service.
				mBtnPlay.setImageResource(R.drawable.x_video_play_control_pause);
				stopHidePlayTime();
				startMonitorMessage();
				if(mPlayerService.getCurrentPlayIndex() != mCurrentIndex)
				{
					mCurrentIndex = mPlayerService.getCurrentPlayIndex();
					MediaListAdapter adapter = (MediaListAdapter)mListView.getAdapter();
					adapter.setSelectedIndex(mCurrentIndex);
					adapter.notifyDataSetChanged();
					mListView.setSelection(mCurrentIndex);
					fillFileInfo();
				}
			}
			catch (RemoteException e)
			{
				MyApp.forceExit();
			}
		}
		else if (action.equals("com.project.mediacenter.service_pause"))
		{
			// Paused: play icon, and the play time starts blinking 800 ms later.
			mBtnPlay.setImageResource(R.drawable.x_video_play_control_play);
			hidePlayTime();
		}
		else if (action.equals("com.project.mediacenter.service_song_stop"))
		{
			hidePlayTime();
		}
		else if (action.equals("com.project.mediacenter.it_is_sleep_time"))
		{
			// The sleep timer's exit mode closes the screen.
			finish();
		}
	}

	/**
	 * return cover image uri
	 */
	private String getAlbum_art(String sUri)
	{
		// Two lookups: the album_id of the media store row whose data path equals sUri, then the
		// ALBUM_ART column of that album. Returns null for online paths, missing rows, an empty id
		// or no album row.
		boolean isOnline = Common.isOnline(sUri);
		if (!isOnline)
		{
			Cursor cursor = getFileDetails(sUri, new String[] { "album_id" });
			if (cursor != null)
			{
				String id = cursor.getString(cursor.getColumnIndex("album_id"));
				cursor.close();
				
				// The id is placed directly into the selection text, so an empty id is skipped
				// rather than querying with an incomplete clause.
				if (id != null && id.length() > 0)
				{
					StringBuilder where = new StringBuilder();
					where.append(android.provider.MediaStore.Audio.Albums._ID + " = " + id);
					try
					{
						cursor = getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART }, where.toString(),
								null, null);
						if (cursor != null)
						{
							String fileName = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)) : null;
							cursor.close();
							return fileName;
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "Exception getFileDetails" + e.toString());
					}
				}
			}
		}
		return null;
	}
	
	private void fillFileInfo()
	{
		// An index outside the list, for example -1 before anything is chosen, blanks both texts
		// and skips the cover and favourite updates.
		if((mCurrentIndex < 0) || (mCurrentIndex >= mListView.getCount()))
		{
			mTxtTitle.setText("");
			mTxtDisplay.setText("");
			return;
		}
		
		DataEntity object = (DataEntity) mListView.getItemAtPosition(mCurrentIndex);
		mIsOnline = Common.isOnline(object.path);
		if (!mIsOnline)
		{
			// The cursor is read for title, artist and album_id, so the projection from
			// Define.getColumns(Define.AUDIO_TL) has to include all three.
			Cursor cursor = getFileDetails(object.path, Define.getColumns(Define.AUDIO_TL));
			if (cursor != null)
			{
				mTxtTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
				mTxtDisplay.setText(cursor.getString(cursor.getColumnIndex("artist")));
    			String id = cursor.getString(cursor.getColumnIndex("album_id"));
    			cursor.close();
    			Uri imgUri = null;
				if (id != null && id.length() > 0)
				{
					StringBuilder where = new StringBuilder();
					where.append(android.provider.MediaStore.Audio.Albums._ID + " = " + id);
					try
					{
						cursor = getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART }, where.toString(),
								null, null);
						String sImageUrl = null;
						if (cursor != null)
						{
							if (cursor.moveToFirst())
								sImageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
							cursor.close();
						}
						if(Common.fileIsExist(sImageUrl))
						{
							imgUri = Uri.parse(sImageUrl);
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "Exception getFileDetails" + e.toString());
					}
				}

				// The visible cover gets the album art when its file exists, otherwise the default
				// cover.
				if(imgUri != null)
				{
					mImageView[mCurrentShowImageIndex].setImageURI(imgUri);
				}
				else
				{
					mImageView[mCurrentShowImageIndex].setImageResource(R.drawable.img_album_cover_default);
				}
			}
			else
			{
				// A local file missing from the media store shows its file name in both text
				// fields.
				mTxtTitle.setText(Common.getFileName(object.path));
				mTxtDisplay.setText(Common.getFileName(object.path));
			}
		}
		else
		{
			// Online items use their display name when one is set, otherwise the name taken from
			// the path.
			String name = object.displayname;
			if((name != null) && (name.length() > 0))
			{
				mTxtTitle.setText(name);
				mTxtDisplay.setText(name);
			}
			else
			{
				mTxtTitle.setText(Common.getFileName(object.path));
				mTxtDisplay.setText(Common.getFileName(object.path));
			}
		}
		
		// An existing favourites record leads to changeButtonBackground(false), which sets the tag
		// that the favourite click reads as already added.
		boolean bRet = mDatabase.dbMD_isExist("audio", Define.LIST_PLAYLIST_SUB_ITEM[2], object.path);
		changeButtonBackground(mBtnFavorite, !bRet);
		// The neighbour covers are refreshed last, after the current index is settled.
		preloadImage();
	}
	
	// return an audio cursor by file path
	private Cursor getFileDetails(String filePath, String[] PROJECTION)
	{
		// Returns a cursor already moved to its first row, or null when there is no match or the
		// query throws; the caller must close a non-null cursor.
		Cursor cursor = null;
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.DATA + " = ?");
		try
		{
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, where.toString(), new String[] { filePath }, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
			}
			else
			{
				cursor.close();
				cursor = null;
			}
		}
		catch (SQLiteFullException ex)
		{
			Log.e(TAG, "SQLiteFullException getFileDetails" + ex.toString());
		}
		catch (SQLiteDiskIOException ex)
		{
			Log.e(TAG, "SQLiteDiskIOException getFileDetails" + ex.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception getFileDetails" + e.toString());
		}
		return cursor;
	}

	// volume keys change the music stream volume and show the volume bar
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys adjust STREAM_MUSIC directly, clamped to 0..mMaxVolume, and show the bar
		// with a fresh hide timer.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (playVolumeContainer.getVisibility() != View.VISIBLE)
				{
					playVolumeContainer.setVisibility(View.VISIBLE);
				}
				// Example with a maximum of 15: at 15 the increment gives 16, which is clamped
				// back to 15.
				mCurrentVolume++;
				mCurrentVolume = (mCurrentVolume > mMaxVolume) ? mMaxVolume : mCurrentVolume;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
				mVolumeSeekBar.setProgress(mCurrentVolume);
				hideVolumeBar();
				// Returning true consumes the key, so the default handling in super.onKeyDown is
				// skipped.
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (playVolumeContainer.getVisibility() != View.VISIBLE)
				{
					playVolumeContainer.setVisibility(View.VISIBLE);
				}
				mCurrentVolume--;
				mCurrentVolume = (mCurrentVolume < 0) ? 0 : mCurrentVolume;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
				mVolumeSeekBar.setProgress(mCurrentVolume);
				hideVolumeBar();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Handler message codes and delays
	private static final int MSG_HIDE_VOLUME_BAR = 1;
	/**
	 * Message codes handled by mHandler; the delays are in milliseconds.
	 */
	private static final int MSG_STATUS_PAUSE = 2;
	private static final int MSG_SHOW_SET_SLEEP_REMAINING_TIME = 3;
	private static final int DELAYED_HIDE_VOLUME_BAR = 3000;
	private static final int DELAYED_STATUS_PAUSE = 800;

	/**
	 * Debounce: every call removes the pending hide and posts a new one, so the bar closes 3
	 * seconds after the last interaction.
	 */
	private void hideVolumeBar()
	{
		mHandler.removeMessages(MSG_HIDE_VOLUME_BAR);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME_BAR, DELAYED_HIDE_VOLUME_BAR);
	}

	/**
	 * Stops the blink and leaves the play time visible.
	 */
	private void stopHidePlayTime()
	{
		mHandler.removeMessages(MSG_STATUS_PAUSE);
		if (mTxtPlayTime != null)
		{
			mTxtPlayTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blink; each MSG_STATUS_PAUSE flips the visibility and posts itself again every
	 * 800 ms until stopHidePlayTime or onDestroy removes it.
	 */
	private void hidePlayTime()
	{
		mHandler.removeMessages(MSG_STATUS_PAUSE);
		mHandler.sendEmptyMessageDelayed(MSG_STATUS_PAUSE, DELAYED_STATUS_PAUSE);
	}

	/**
	 * Countdown label inside the sleep-timer dialog, set each time set_sleep_time builds the
	 * dialog.
	 */
	private TextView mtvSetSleepTimeMsg;
	
	/**
	 * Created during field initialisation on the UI thread, so its messages run on the main looper
	 * and may touch views.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_HIDE_VOLUME_BAR:
					playVolumeContainer.setVisibility(View.INVISIBLE);
					break;
				case MSG_STATUS_PAUSE:
					if (mTxtPlayTime != null)
					{
						if (mTxtPlayTime.getVisibility() == View.VISIBLE)
						{
							mTxtPlayTime.setVisibility(View.INVISIBLE);
						}
						else
						{
							mTxtPlayTime.setVisibility(View.VISIBLE);
						}
						mHandler.sendEmptyMessageDelayed(MSG_STATUS_PAUSE, DELAYED_STATUS_PAUSE);
					}
					break;
				case MSG_SHOW_SET_SLEEP_REMAINING_TIME:
				{
					try
					{
						if((mPlayerService != null) && (mtvSetSleepTimeMsg != null))
						{
							// get base time
							Log.d("TAG","------------------------------>"+mPlayerService.getSleepTimeBase()+"  --  "+SystemClock.elapsedRealtime());
							// Milliseconds since the sleep timer was started, measured on the same
							// elapsedRealtime clock the dialog stored as the base.
							int time = (int)(SystemClock.elapsedRealtime() - mPlayerService.getSleepTimeBase());
							SharedPreferences settings = Setting.getSharedPreferences(AudioPlayerActivity.this);
							int nSetMode = settings.getInt("set_sleep_time_mode", Setting.SET_SLEEP_TIME_MODE_PAUSE);
							int nSetTime = settings.getInt("set_sleep_time_minute", 30);
							// Remaining seconds. Example: 30 minutes and 125000 ms elapsed give
							// 1800 - 125 = 1675 s, shown as 27 min 55 s.
							nSetTime *= 60;
							nSetTime -= (time / 1000);
							if(nSetTime > 0)
							{
								int nMin = nSetTime / 60;
								int nSec = nSetTime % 60;
								String txt = "";
								if(nSetMode == Setting.SET_SLEEP_TIME_MODE_PAUSE)
								{
									txt = String.format(getResources().getString(R.string.ui_text_056), nMin, nSec);
								}
								else
								{
									txt = String.format(getResources().getString(R.string.ui_text_057), nMin, nSec);
								}
								mtvSetSleepTimeMsg.setText(txt);
								// Refreshed every 800 ms, under one second, so the seconds shown
								// do not skip.
								mHandler.sendEmptyMessageDelayed(MSG_SHOW_SET_SLEEP_REMAINING_TIME, 800);
							}
							else
							{
								// At zero the label hides and the loop ends because nothing is
								// reposted.
								mtvSetSleepTimeMsg.setVisibility(View.GONE);
							}
						}
					}
					catch (RemoteException e)
					{
						MyApp.forceExit();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// the ui controller
	private ImageView mVolumeButton;
	private ImageView mSwitchModeButton;
	private ImageView mImgPlayMode;

	private SeekBar mVolumeSeekBar;

	private View playVolumeContainer;
	private TextView mTxtTitle;
	private TextView mTxtDisplay;
	
	// up and bottom bar
	private View mViewTop;
	private View mViewBottom;

	private AudioManager mAudioManager = null;
	private int mMaxVolume = 0;
	private int mCurrentVolume = 0;
	private static final String TAG = "TAG";
	/**
	 * Last index read from preferences; startPlayback uses it only when restoring from the stored
	 * playlist and only if it is in range.
	 */
	private int mLastPlayIndex = -1;
	private int mPlayMode = 0;
	/**
	 * Keys in this activity's private preferences file, separate from the shared Setting
	 * preferences that hold the sleep timer.
	 */
	private String mPreference_key_last_play_index = "mc_audio_last_play_index";
	private String mPreference_key_mode = "mc_audio_play_mode";
	private Toast mToast;
	private DBHelper mDatabase;

	private void getActivityPreferences()
	{
		// Private preferences of this activity.
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		// Both default to 0 when nothing has been saved yet.
		mLastPlayIndex = settings.getInt(mPreference_key_last_play_index, 0);
		mPlayMode = settings.getInt(mPreference_key_mode, 0);
	}

	protected void saveActivityPreferences()
	{
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(mPreference_key_last_play_index, mCurrentIndex);
		editor.putInt(mPreference_key_mode, mPlayMode);
		// commit writes synchronously, so the values are stored before onStop continues.
		editor.commit();
	}

	/**
	 * Needs the list adapter to be a MediaListAdapter, as set by startPlayback; monitoring starts
	 * before play so progress updates begin with the new song.
	 */
	private void playByCurrent()
	{
		if(mPlayerService != null)
		{
			startMonitorMessage();
			try 
			{
				mPlayerService.playIndexOf(mCurrentIndex);
			}
			catch (RemoteException e)
			{
				MyApp.forceExit();
			}
			mListView.setSelection(mCurrentIndex);
			MediaListAdapter adapter = (MediaListAdapter)mListView.getAdapter();
			adapter.setSelectedIndex(mCurrentIndex);
			fillFileInfo();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.e(TAG, "AudioPlayerActivity->onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Icon ids and labels are parallel arrays, and onClick_Menu chooses the action by icon id, so
	 * the icon order decides what each grid cell does.
	 */
	int[] mMenuItemIcon =
	{ R.drawable.icon_menu_sleep_mode, R.drawable.icon_menu_switch_mode, R.drawable.icon_menu_help,
			R.drawable.icon_menu_return_stop, };

	/**
	 * The array reference is final but element 1 is rewritten by showMenu to name the mode the
	 * switch will lead to.
	 */
	private final String[] mMenuItem =
	{ "睡眠定时", "列表模式", "帮助", "返回停止" };
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A placeholder item so the options menu exists and the menu key leads to onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		showMenu();
		// Returning false keeps the system menu closed; the custom popup is shown instead.
		return false;
	}

	/**
	 * Builds one grid cell per name; menuImageArray must be at least as long as menuNameArray or
	 * the loop throws ArrayIndexOutOfBoundsException.
	 */
	public static ListAdapter makeMenuAdapter(Context context, String[] menuNameArray, int[] menuImageArray)
	{
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", menuImageArray[i]);// 添加图像资源的ID
			map.put("itemText", menuNameArray[i]);// 按序号做ItemText
			data.add(map);
		}
		return new SimpleAdapter(context,
				data,// 数据来源
				R.layout.menu_grid_item,// 里面一个ImageView,一个TextView ，定义每一个Grid显示的样式
				new String[] { "itemImage", "itemText" }, // 按序分别取得数据
				new int[] { R.id.item_image, R.id.item_text } // 绑定layout里面的ID
		);
	}

	private PopupWindow mMenuPopupWindow;

	private void showMenu()
	{
		mMenuPopupWindow = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.menu_gridview, null, false);

		menuView.findViewById(R.id.login_layout).setVisibility(View.GONE);
		menuView.findViewById(R.id.logined_layout).setVisibility(View.GONE);

		GridView grid = (GridView) menuView.findViewById(R.id.gridview);
		// The switch item names the mode it will change to, so its label depends on the current
		// mode.
		if (isListMode())
		{
			mMenuItem[1] = "封面模式";
		}
		else
		{
			mMenuItem[1] = "列表模式";
		}
		
		grid.setAdapter(makeMenuAdapter(this, mMenuItem, mMenuItemIcon));
		grid.requestFocus();
		// Every key pressed on the grid is consumed; only the menu key acts, closing the popup.
		grid.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_MENU:
					{
						if (mMenuPopupWindow != null)
						{
							if (mMenuPopupWindow.isShowing())
							{
								mMenuPopupWindow.dismiss();
							}
						}
						break;
					}
				}
				return true;
			}

		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mMenuPopupWindow.dismiss();
				// The clicked position selects an icon id, and onClick_Menu maps that id to the
				// action.
				onClick_Menu(mMenuItemIcon[position]);
			}
		});

		// Focusable, so the grid receives the key events handled above.
		mMenuPopupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mMenuPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		mMenuPopupWindow.showAtLocation((View) findViewById(R.id.play_view_main), Gravity.BOTTOM, 0, 0);
	}

	private void onClick_Menu(int image)
	{
		if (R.drawable.icon_menu_sleep_mode == image)
		{
			set_sleep_time();
		}
		else if (R.drawable.icon_menu_switch_mode == image)
		{
			switchListMode();
		}
		else if (R.drawable.icon_menu_help == image)
		{
			HelpDialog dlg = new HelpDialog(this, Define.ID_HELP_PLAY_UI);
			dlg.show();
		}
		else if (R.drawable.icon_menu_return_stop == image)
		{
			// Playback is stopped before closing; a failed stop is ignored so finish still runs.
			if (mPlayerService != null)
			{
				try
				{
					mPlayerService.stop();
				}
				catch (RemoteException e)
				{
				}
			}
			finish();
		}
	}

	/**
	 * Shows the current sleep settings and a live countdown when a timer is active; OK stores and
	 * starts a timer, the neutral button cancels it, and Close only stops the countdown.
	 */
	private void set_sleep_time()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_set_sleep_time, null);
		final EditText  edt_times = (EditText) view.findViewById(R.id.edt_set_sleep_time_times);
		final RadioButton rb_pause = (RadioButton) view.findViewById(R.id.rb_set_sleep_time_choice_pause);
		final RadioButton rb_exit = (RadioButton) view.findViewById(R.id.rb_set_sleep_time_choice_exit);
		mtvSetSleepTimeMsg = (TextView) view.findViewById(R.id.tv_set_sleep_time_msg);

		rb_pause.setChecked(true);
		SharedPreferences settings = Setting.getSharedPreferences(this);
		final int sleep_time = settings.getInt("set_sleep_time_minute", 30);
		final int sleep_mode = settings.getInt("set_sleep_time_mode", Setting.SET_SLEEP_TIME_MODE_PAUSE);
		boolean sleep_status = settings.getBoolean("set_sleep_time_status", false);
		if(sleep_status)
		{
			mtvSetSleepTimeMsg.setVisibility(View.VISIBLE);
			// The countdown starts at once; the handler keeps refreshing it until it reaches zero
			// or a dialog button is pressed.
			mHandler.sendEmptyMessage(MSG_SHOW_SET_SLEEP_REMAINING_TIME);
		}
		else
		{
			mtvSetSleepTimeMsg.setVisibility(View.GONE);
		}
		
		edt_times.setText(String.valueOf(sleep_time));
		if(sleep_mode == Setting.SET_SLEEP_TIME_MODE_PAUSE)
		{
			rb_pause.setChecked(true);
		}
		else
		{
			rb_exit.setChecked(true);
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Any button stops the countdown messages, since the dialog and its label are
				// going away.
				mHandler.removeMessages(MSG_SHOW_SET_SLEEP_REMAINING_TIME);
				if (DialogInterface.BUTTON_POSITIVE == whichButton)
				{
					String sTimes = edt_times.getText().toString(); 
					if(sTimes.length() > 0)
					{
						try
						{
							int times = Common.stringToInt(sTimes);
							// Accepts 1 to 1439 minutes; 0 or 1440 and above, like unparsable
							// text, show the invalid-time message.
							if((times > 0) && (times < 24 * 60))
							{
								SharedPreferences settings = Setting.getSharedPreferences(AudioPlayerActivity.this);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("set_sleep_time_status", true);
								editor.putInt("set_sleep_time_minute", times);
								String msg = "";
								if(rb_pause.isChecked())
								{
									editor.putInt("set_sleep_time_mode", Setting.SET_SLEEP_TIME_MODE_PAUSE);
									msg = String.format(getResources().getString(R.string.ui_text_049), times);
								}
								else
								{
									editor.putInt("set_sleep_time_mode", Setting.SET_SLEEP_TIME_MODE_EXIT);
									msg = String.format(getResources().getString(R.string.ui_text_050), times);
								}
								editor.commit();

								if(mPlayerService != null)
								{
									try 
									{
										// The base is set to now, so the countdown in mHandler
										// starts from the full chosen length.
										mPlayerService.setSleepTimeBase(SystemClock.elapsedRealtime());
										mPlayerService.setSleepTimeInterval(times);
										mPlayerService.startSleepTime();
									}
									catch (RemoteException e)
									{
										MyApp.forceExit();
									}
								}
								showMsg(msg);
							}
							else
							{
								showMsg(getResources().getString(R.string.ui_text_051));
							}
						}
						catch(NumberFormatException e)
						{
							showMsg(getResources().getString(R.string.ui_text_051));
						}
					}
					else
					{
						showMsg(getResources().getString(R.string.ui_text_052));
					}
				}
				else if (DialogInterface.BUTTON_NEUTRAL == whichButton)
				{
					// The neutral button clears the stored status and stops the timer in the
					// service.
					SharedPreferences settings = Setting.getSharedPreferences(AudioPlayerActivity.this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("set_sleep_time_status", false);
					editor.commit();
					
					if(mPlayerService != null)
					{
						try 
						{
							mPlayerService.stopSleepTime();
						}
						catch (RemoteException e)
						{
							MyApp.forceExit();
						}
					}
					showMsg(getResources().getString(R.string.ui_text_055));
				}
			}
		};
		
		dialog.setView(view);
		dialog.setPositiveButton(getResources().getString(R.string.ok), listener);
		dialog.setNeutralButton(getResources().getString(R.string.ui_text_053), listener);
		dialog.setNegativeButton(getResources().getString(R.string.close), listener);
		dialog.setTitle(getResources().getString(R.string.ui_text_054));
		dialog.show();
	}
	
	/**
	 * Toggles the top and bottom bars with 1000 ms slides, the bottom bar moving by its own height
	 * and the top bar by minus its height; in list mode the list also gets a vertical scale.
	 */
	private void hidePlayControlPanel()
	{
		// toggle the top and bottom bar
		final int nDuration = 1000;
		if (mViewTop.getVisibility() != View.VISIBLE)
		{
			int fromXDelta = 0;
			int toXDelta = 0;
			int fromYDelta = mViewBottom.getHeight();
			int toYDelta = 0;
			TranslateAnimation translateAnimationController = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			translateAnimationController.setDuration(nDuration);
			mViewBottom.startAnimation(translateAnimationController);

			fromXDelta = 0;
			toXDelta = 0;
			fromYDelta = -mViewTop.getHeight();
			toYDelta = 0;
			TranslateAnimation translateAnimationTitle = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			translateAnimationTitle.setDuration(nDuration);
			mViewTop.startAnimation(translateAnimationTitle);

			// The list scales vertically from 1.4 to 1.0 around its centre while the bars slide
			// in; the listener attached to it does nothing.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(nDuration);
			scale.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
				}
			});
			mViewBottom.setVisibility(View.VISIBLE);
			mViewTop.setVisibility(View.VISIBLE);
			if(isListMode())
			{
				mListView.startAnimation(scale);
			}
		}
		else
		{
			int fromXDelta = 0;
			int toXDelta = 0;
			int fromYDelta = 0;
			int toYDelta = mViewBottom.getHeight();
			TranslateAnimation translateAnimationController = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			translateAnimationController.setDuration(nDuration);
			mViewBottom.startAnimation(translateAnimationController);

			fromXDelta = 0;
			toXDelta = 0;
			fromYDelta = 0;
			toYDelta = -mViewTop.getHeight();
			TranslateAnimation translateAnimationTitle = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			translateAnimationTitle.setDuration(nDuration);
			mViewTop.startAnimation(translateAnimationTitle);

			// In list mode the bars are gone at once while the list scales; in cover mode they
			// become GONE only after the bottom slide ends, so the slide-out stays visible.
			if(isListMode())
			{
				mViewBottom.setVisibility(View.GONE);
				mViewTop.setVisibility(View.GONE);
				ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(nDuration);
				mListView.startAnimation(scale);
			}
			else
			{
				translateAnimationController.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						mViewBottom.setVisibility(View.GONE);
						mViewTop.setVisibility(View.GONE);
					}
				});
			}
		}
	}
}
