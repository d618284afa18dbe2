package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.stubs.MediaProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** What the player plays and how its controls move it. */
public class PlaybackTest extends PlayerTestBase {

	@Test
	public void tappedSongPlaysWithItsListAndControlsMoveIt() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		song("Beta", "Bob", 180000);
		String c = song("Gamma", "Cid", 150000);
		startService();
		AudioPlayerActivity p = tapSong(1);
		ListView list = (ListView) p.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals(1, service.getCurrentPlayIndex());
		assertEquals("Beta", text(R.id.txt_title));
		assertEquals("Bob", text(R.id.txt_display));

		ShadowLooper.idleMainLooper(5000);
		SeekBar bar = (SeekBar) p.findViewById(R.id.play_progress);
		// The bar is updated periodically, so after 5 s only a lower bound is checked.
		assertTrue(bar.getProgress() >= 3000);
		// song_time shows Beta's duration: 180000 ms gives 03:00.
		assertEquals("03:00", text(R.id.song_time));
		assertEquals(Common.getDurationTimeString(bar.getProgress(), true), text(R.id.play_time));

		ImageButton play = (ImageButton) p.findViewById(R.id.play);
		play.performClick();
		waitFor(() -> true);
		assertEquals(AudioPlayerService.PLAY_STATUS_PAUSED, service.getStatus());
		// While paused, the button shows the play image, and while playing, the pause image.
		assertEquals(R.drawable.x_video_play_control_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		waitFor(() -> true);
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals(R.drawable.x_video_play_control_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		p.findViewById(R.id.next).performClick();
		waitFor(() -> true);
		assertEquals(c, service.getCurrentPlayFileName());
		assertEquals("Gamma", text(R.id.txt_title));
		// Next on the last song wraps to the first, and previous on the first wraps back to the
		// last.
		p.findViewById(R.id.next).performClick();
		waitFor(() -> true);
		assertEquals(a, service.getCurrentPlayFileName());
		p.findViewById(R.id.previous).performClick();
		waitFor(() -> true);
		assertEquals(c, service.getCurrentPlayFileName());
		assertEquals("Cid", text(R.id.txt_display));

		ShadowLooper.idleMainLooper(1000);
		bar.setProgress(100000);
		// setProgress alone does not seek. Only releasing the bar does.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> true);
		assertEquals(100000, service.position());

		shadowOf(list).performItemClick(0);
		waitFor(() -> true);
		assertEquals(a, service.getCurrentPlayFileName());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals("Alpha", text(R.id.txt_title));
	}

	@Test
	public void missingOrUnreadableSongIsSkippedWithMessage() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		String b = song("Beta", "Bob", 200000);
		String c = song("Gamma", "Cid", 200000);
		// This file is 64 bytes with no media info behind it, so the player cannot open it.
		MediaProvider.addFile(resolver, writeFile(new File(storage(), "Music/Zeta.mp3"), 64));
		startService();
		// Beta is deleted after it is in the media store. Tapping it shows ui_text_044 with its
		// path and moves on to Gamma.
		new File(b).delete();
		tapSong(1);
		assertEquals(String.format(app.getString(R.string.ui_text_044), b), ShadowToast.getTextOfLatestToast());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals(c, service.getCurrentPlayFileName());
		assertEquals("Gamma", text(R.id.txt_title));

		// Zeta is the last row; after it fails, playback wraps to Alpha.
		shadowOf((ListView) player.get().findViewById(R.id.list)).performItemClick(3);
		waitFor(() -> true);
		assertEquals(app.getString(R.string.apa_msg_005), ShadowToast.getTextOfLatestToast());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals(a, service.getCurrentPlayFileName());
		assertEquals("Alpha", text(R.id.txt_title));
	}

	@Test
	public void viewIntentPlaysLocalFileAndStream() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		startService();
		Intent local = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(a)), "audio/mpeg");
		assertEquals(AudioPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(local, 0).activityInfo.name);
		open(local);
		assertEquals(a, service.getCurrentPlayFileName());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertEquals("Alpha", text(R.id.txt_title));

		String url = "http://music.example/radio/live.mp3";
		// Without media info for the URL the player cannot prepare it. The arguments give 300000
		// ms of duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
		Intent stream = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/mpeg");
		assertEquals(AudioPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(stream, 0).activityInfo.name);
		open(stream);
		assertEquals(url, service.getCurrentPlayFileName());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		// A stream plays as a one-song list, titled by the URL's last path segment.
		assertEquals(1, service.countSong());
		assertEquals("live.mp3", text(R.id.txt_title));
	}

	@Test
	public void requestedSongPlaysWhenBindCompletesAfterFirstIdle() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		startService();
		player = Robolectric.buildActivity(AudioPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(a)), "audio/mpeg")).create();
		// The main queue runs dry before the bind completes, so the request has to survive past
		// the first idle.
		new Handler(Looper.getMainLooper()).post(() -> { }); // the queue runs and goes idle before the bind
		shadowOf(Looper.getMainLooper()).idle();
		player.start().resume();
		waitFor(() -> true);
		assertEquals(a, service.getCurrentPlayFileName());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
	}

	@Test
	public void seekBarHeldOverASecondSeeksWhereReleased() throws Exception {
		SeekBar bar = (SeekBar) playOne(200000).findViewById(R.id.play_progress);
		ShadowLooper.idleMainLooper(2000);
		// The bar is held for 1.5 s, more than a second, and the seek must land where it is
		// released, not where periodic updates moved it.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(100000);
		ShadowLooper.idleMainLooper(1500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> true);
		assertEquals(100000, service.position());
	}

	@Test
	public void pausedPlayerLeftStopsBlinking() throws Exception {
		AudioPlayerActivity p = playOne(200000);
		p.findViewById(R.id.play).performClick();
		waitFor(() -> true);
		// The player is destroyed while paused. After that, the time view must stop toggling its
		// visibility.
		player.pause().stop().destroy();
		player = null;
		View time = p.findViewById(R.id.play_time);
		int shown = time.getVisibility();
		ShadowLooper.idleMainLooper(1000);
		assertEquals(shown, time.getVisibility());
	}

	@Test
	public void failedAsyncOpenLeavesNoStartedPlayer() throws Exception {
		playOne(200000);
		service.openAsync(new File(storage(), "Music/Missing.mp3").getPath());
		waitFor(() -> true);
		// A failed async open leaves the service idle, not started, and reports by toast.
		assertEquals(AudioPlayerService.PLAY_STATUS_IDLE, service.getStatus());
		assertEquals(app.getString(R.string.apa_msg_005), ShadowToast.getTextOfLatestToast());
	}
}
