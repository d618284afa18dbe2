/*
 * Tests the audio player screen. It covers the volume panel tied to the music stream, the switch
 * between the song list and the cover image, and horizontal flings on the cover that change songs.
 * A second test checks that stopping the activity during playback puts the service in the
 * foreground. The notification must be ongoing, name the file and open the player, and coming back
 * must remove the foreground state. Animations and hide timers run on the main looper, so the
 * tests idle it for fixed times between steps.
 */
package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.project.mediacenter.R;
import com.project.mediacenter.files.Rotate3d;
import com.project.mediacenter.files.Rotate3dAnimation;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Volume, list/cover switch, cover fling; the notification while away. */
public class PlayerScreenTest extends PlayerTestBase {

	@Test
	public void volumeModeSwitchAndFling() throws Exception {
		initApp();
		song("Alpha", "Ann", 200000);
		String b = song("Beta", "Bob", 200000);
		String c = song("Gamma", "Cid", 200000);
		startService();
		AudioPlayerActivity p = tapSong(0);
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		View volume = p.findViewById(R.id.play_volume_container);
		SeekBar bar = (SeekBar) p.findViewById(R.id.play_volume_bar);
		p.findViewById(R.id.btn_volume).performClick();
		assertEquals(View.VISIBLE, volume.getVisibility());
		// One press more than max steps shows that the volume clamps at the maximum; the seek bar
		// follows the stream.
		for (int i = 0; i <= max; i++)
			p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, bar.getProgress());
		for (int i = 0; i <= max; i++)
			p.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Moving the bar sets the stream volume directly.
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume panel hides itself within 3 s of the last change.
		ShadowLooper.idleMainLooper(3000);
		assertEquals(View.INVISIBLE, volume.getVisibility());

		View list = p.findViewById(R.id.list);
		View cover = p.findViewById(R.id.img1);
		p.findViewById(R.id.btn_leftbutton).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, cover.getVisibility());
		// The switch runs a Rotate3dAnimation on the container; idling 1 s lets it end before the
		// next switch.
		assertTrue(p.findViewById(R.id.container).getAnimation() instanceof Rotate3dAnimation);
		ShadowLooper.idleMainLooper(1000);
		p.findViewById(R.id.btn_leftbutton).performClick();
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, cover.getVisibility());
		ShadowLooper.idleMainLooper(1000);

		View container = p.findViewById(R.id.container);
		fling(container, 300, 50);
		// A leftward fling, x from 300 to 50, animates the next cover on img2 and moves to the
		// second song.
		assertTrue(p.findViewById(R.id.img2).getAnimation() instanceof Rotate3d);
		ShadowLooper.idleMainLooper(1100);
		assertEquals(b, service.getCurrentPlayFileName());
		// Two rightward flings step back twice from the second song: to the first, then wrapping
		// to the third.
		fling(container, 50, 300);
		ShadowLooper.idleMainLooper(1100);
		fling(container, 50, 300);
		ShadowLooper.idleMainLooper(1100);
		assertEquals(c, service.getCurrentPlayFileName());
		assertEquals("Gamma", text(R.id.txt_title));
	}

	/**
	 * Down, move and up events 10 ms apart at a fixed y, covering the whole distance from fromX to
	 * toX.
	 */
	private static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void leavingWhilePlayingShowsNotification() throws Exception {
		playOne(200000);
		// Pause then stop is the activity leaving the screen; the service must then hold a
		// foreground notification.
		player.pause().stop();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		// An ongoing notification cannot be dismissed by the user while the song plays.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Alpha.mp3", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AudioPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		player.restart().resume();
		// Returning to the player ends the foreground state.
		assertTrue(shadowOf(service).isForegroundStopped());
	}
}
