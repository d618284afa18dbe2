/*
 * Checks the player's mode button and what AudioPlayerService does when a song ends in each play
 * mode. Songs are LENGTH ms long, and complete advances the main looper past that length so the
 * current song finishes. The first test clicks the mode button four times and expects mode, prompt
 * and background level to go 1, 2, 3 and back to 0. The second walks through ORDER, REPEAT_ALL,
 * REPEAT_SINGLE and RANDOM over three songs.
 */
package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Define;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mode button, and what each play mode does when a song ends. */
public class PlayModeTest extends PlayerTestBase {
	private static final int LENGTH = 10000;

	@Test
	public void modeButtonCyclesWithPrompt() throws Exception {
		ImageView mode = (ImageView) playOne(LENGTH).findViewById(R.id.play_mode);
		for (int i = 1; i <= 4; i++) {
			mode.performClick();
			// Modes cycle modulo 4, so the fourth click returns to mode 0 and its prompt.
			assertEquals(Define.PLAY_MODE_PROMPT[i % 4], ShadowToast.getTextOfLatestToast());
			assertEquals(i % 4, mode.getBackground().getLevel());
			assertEquals(i % 4, service.getPlayMode());
		}
	}

	@Test
	public void completionFollowsPlayMode() throws Exception {
		initApp();
		song("Alpha", "Ann", LENGTH);
		song("Beta", "Bob", LENGTH);
		song("Gamma", "Cid", LENGTH);
		startService();
		// Tapping the second of three songs starts at index 1 in the default ORDER mode.
		tapSong(1);
		assertEquals(AudioPlayerService.PLAY_MODE_ORDER, service.getPlayMode());
		complete();
		assertPlaying(2);
		complete();
		// ORDER stops after the last song and keeps the index there rather than wrapping.
		assertEquals(AudioPlayerService.PLAY_STATUS_STOPPED, service.getStatus());
		assertEquals(2, service.getCurrentPlayIndex());

		service.setPlayMode(AudioPlayerService.PLAY_MODE_REPEAT_ALL);
		service.play(2);
		complete();
		// REPEAT_ALL wraps from the last index, 2, to 0.
		assertPlaying(0);

		service.setPlayMode(AudioPlayerService.PLAY_MODE_REPEAT_SINGLE);
		complete();
		assertPlaying(0);
		// REPEAT_SINGLE replays the same song from the start, so the position is under one second.
		assertTrue(service.position() < 1000);

		service.setPlayMode(AudioPlayerService.PLAY_MODE_RANDOM);
		for (int i = 0; i < 6; i++) {
			int before = service.getCurrentPlayIndex();
			complete();
			// Across six completions, RANDOM never picks the song that just ended and keeps
			// playing.
			assertNotEquals(before, service.getCurrentPlayIndex());
			assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		}
	}

	private void complete() {
		// The extra 200 ms beyond the song length leaves room for the completion to be handled.
		ShadowLooper.idleMainLooper(LENGTH + 200);
	}

	private void assertPlaying(int index) {
		assertEquals(index, service.getCurrentPlayIndex());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
	}
}
