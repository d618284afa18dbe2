/*
 * Starts VideoPlayerActivity with a VIEW intent for a written file, then acts as the decoder would
 * by calling the prepared and video-size listeners the activity registered. The first test walks
 * through the controls in turn: play and pause, seeking, aspect toggle, brightness, battery icon
 * and the controller's auto-hide. The second checks that after leaving and resuming, the play
 * button still follows the video's state.
 */
package com.project.mediacenter.player_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A video opened by a VIEW intent plays with its controls. */
public class VideoPlayerActivityTest extends AppTestBase {

	private static int icon(VideoPlayerActivity a, int id) {
		// Returns the resource id the ImageView's current drawable was created from, so icon
		// checks can compare directly against R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void viewIntentLoadsVideoAndDrivesControls() throws Exception {
		File clip = writeFile(new File(storage(), "Movies/clip.mp4"), 100);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*");
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup().get();
		waitFor(() -> true);
		VideoView video = (VideoView) a.findViewById(R.id.video_player_videosurfaceview);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(Uri.fromFile(clip).toString(), sv.getVideoURIString());
		assertEquals("clip.mp4", ((TextView) a.findViewById(R.id.id_text_view_title)).getText().toString());
		ImageView buffering = (ImageView) a.findViewById(R.id.video_player_animation_buffering);
		AnimationDrawable anim = (AnimationDrawable) buffering.getBackground();
		assertTrue(anim.isRunning());

		// the decoder prepares the clip (2 min 5 s), then reports its 640x360 size
		sv.setDuration(125000);
		MediaPlayer mp = new MediaPlayer();
		sv.getOnPreparedListener().onPrepared(mp);
		// The activity sets its size listener on the MediaPlayer it is handed, and MediaPlayer has
		// no getter for it, so the test reads the private field to fire it.
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
		size.onVideoSizeChanged(mp, 640, 360);
		assertFalse(anim.isRunning());
		assertEquals(View.GONE, buffering.getVisibility());
		assertEquals("00:02:05", ((TextView) a.findViewById(R.id.duration)).getText().toString());
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.x_video_play_control_pause, icon(a, R.id.bv_play));
		int screenW = a.getWindowManager().getDefaultDisplay().getWidth();
		int screenH = a.getWindowManager().getDefaultDisplay().getHeight();
		// Fit mode keeps the 640x360 ratio across the screen width; a width of 480, for example,
		// gives a height of 480 * 360 / 640 = 270.
		assertEquals(screenW * 360 / 640, video.getLayoutParams().height);

		// play/pause
		a.findViewById(R.id.bv_play).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.x_video_play_control_play, icon(a, R.id.bv_play));
		a.findViewById(R.id.bv_play).performClick();
		assertTrue(video.isPlaying());

		// seek by the user moving the bar one key step (1/20 of the duration)
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		assertEquals(125000, bar.getMax());
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// One key step on a bar with max 125000 is 125000 / 20 = 6250, and the activity passes the
		// user's new progress to the video as a seek position in milliseconds.
		assertEquals(6250, video.getCurrentPosition());

		// full screen, then back to fit
		a.findViewById(R.id.id_video_view_title_ratio).performClick();
		assertEquals(screenW, video.getLayoutParams().width);
		assertEquals(screenH, video.getLayoutParams().height);
		a.findViewById(R.id.id_video_view_title_ratio).performClick();
		assertEquals(screenW * 360 / 640, video.getLayoutParams().height);

		// brightness steps from the default 3: 4 (full), then wraps to 1 (dimmest)
		a.findViewById(R.id.bv_brightness).performClick();
		assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.video_player_brightness_icon_04, icon(a, R.id.bv_brightness));
		a.findViewById(R.id.bv_brightness).performClick();
		// Level 1 sets the window brightness to 0.12, while level 4 set it to full 1.0.
		assertEquals(0.12f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.video_player_brightness_icon_01, icon(a, R.id.bv_brightness));

		// battery icon by level, charging icon while charging
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// The broadcast reaches the activity's registered receiver. Level 50 of scale 100 selects
		// icon 04; changing only the status extra to charging replaces the level icon with the
		// charging one.
		a.sendBroadcast(battery);
		waitFor(() -> true);
		assertEquals(R.drawable.video_player_battery_icon_04, icon(a, R.id.id_video_view_title_battery));
		a.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		waitFor(() -> true);
		assertEquals(R.drawable.video_player_battery_icon_charging, icon(a, R.id.id_video_view_title_battery));

		// the controller hides 6 s after the last press
		View controller = a.findViewById(R.id.video_player_bottom_control);
		// The last press was on the brightness button. Advancing 5.9 s keeps the controller shown,
		// and 0.2 s more passes the 6 s mark, which hides both the controller and the top title.
		ShadowLooper.idleMainLooper(5900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, controller.getVisibility());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, controller.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.video_player_top_title).getVisibility());
	}

	@Test
	public void pausedVideoLeftAndResumedTogglesOnNextPress() throws Exception {
		File clip = writeFile(new File(storage(), "Movies/clip.mp4"), 100);
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*")).setup();
		VideoPlayerActivity a = c.get();
		VideoView video = (VideoView) a.findViewById(R.id.video_player_videosurfaceview);
		shadowOf(video).setDuration(125000);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		a.findViewById(R.id.bv_play).performClick();
		assertFalse(video.isPlaying());
		// The video was paused by the button, yet pause, stop, restart and resume start it playing
		// again; the next press must then pause it and show the play icon.
		c.pause().stop().restart().resume();
		assertTrue(video.isPlaying());
		a.findViewById(R.id.bv_play).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.x_video_play_control_play, icon(a, R.id.bv_play));
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Advancing 200 ms lets the played-time label refresh; the 6250 ms position shows in whole
		// seconds as 00:00:06.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("00:00:06", ((TextView) a.findViewById(R.id.has_played)).getText().toString());
	}
}
