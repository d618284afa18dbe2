/*
 * A platform VideoView subclass that can be forced to a given display size and that reports the
 * video's pixel size. It takes the parent's prepared-listener slot for itself, so it can hook size
 * changes on each new MediaPlayer. It then passes the prepared event on to whatever listener a
 * caller set through the overridden setOnPreparedListener. On each nonzero size it fixes the
 * surface to that size, requests layout and notifies the size listener.
 */
package com.project.mediacenter.player_video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 可指定显示尺寸的VideoView, 视频尺寸已知或改变时通知监听者
 */
public class VideoView extends android.widget.VideoView {

	public interface IVideoSizeChangedListener {
		void onSizeChanged();
	}

	private IVideoSizeChangedListener mVideoSizeChangedListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mScaleWidth = 0;
	private int mScaleHeight = 0;

	public VideoView(Context context) {
		super(context);
		// Field initializers run after super() returns, so mPreparedListener is already set when
		// it is passed here.
		super.setOnPreparedListener(mPreparedListener);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(mPreparedListener);
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.setOnVideoSizeChangedListener(mSizeChangedListener);
			// Reports the size known at prepare time at once, before any later size change
			// arrives.
			mSizeChangedListener.onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mp);
		}
	};

	/**
	 * 取代父类在播放器上的尺寸监听, 同样设置surface尺寸
	 */
	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			// A zero width or height (as with a stream that has no video) is stored but causes no
			// resize or callback.
			if (width != 0 && height != 0) {
				getHolder().setFixedSize(width, height);
				requestLayout();
				if (mVideoSizeChangedListener != null)
					mVideoSizeChangedListener.onSizeChanged();
			}
		}
	};

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		// Kept here instead of being passed on, so the parent keeps mPreparedListener, which calls
		// this listener afterwards.
		mOnPreparedListener = l;
	}

	public void setVideoSizeChangedListener(IVideoSizeChangedListener l) {
		mVideoSizeChangedListener = l;
	}

	/**
	 * 按指定宽高显示视频
	 */
	public void setVideoScale(int width, int height) {
		// The stored size also fixes the result of onMeasure. The view must already have layout
		// params.
		mScaleWidth = width;
		mScaleHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a positive width and height override measuring; otherwise the platform VideoView's
		// own measuring applies.
		if (mScaleWidth > 0 && mScaleHeight > 0) {
			setMeasuredDimension(mScaleWidth, mScaleHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public int getVideoWidth() {
		// 0 until the first size report.
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}
}
