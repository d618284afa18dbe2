/*
 * Checks how AudioPlayerService reacts to phone call states and headset unplug broadcasts, using
 * PlayerTestBase helpers such as playOne, startService and menu. A ringing call must pause
 * playback, and a return to idle must resume it. The unplug action is chosen through the browser's
 * settings menu and stored by Setting. Entry 0 keeps playing, entry 1 pauses, and entry 2 stops
 * and finishes the player. A sticky no-headset broadcast present when the service starts must not
 * count as an unplug.
 */
package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.project.mediacenter.common.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A ringing call pauses and idle resumes; headset unplug does what the browser's setting says. */
public class InterruptionTest extends PlayerTestBase {

	@Test
	public void callPausesAndResumes() throws Exception {
		playOne(200000);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		waitFor(() -> true);
		assertEquals(AudioPlayerService.PLAY_STATUS_PAUSED, service.getStatus());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		waitFor(() -> true);
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
	}

	@Test
	public void headsetUnplugFollowsSetting() throws Exception {
		AudioPlayerActivity p = playOne(200000);
		// Entry 1 is stored as the DO_STOP action, yet after an unplug the service is paused
		// rather than stopped.
		chooseUnplugAction(1);
		assertEquals(Setting.ACTION_HEADSET_UNPLUG_DO_STOP, Setting.getUnplugHeadsetAction(app));
		unplug();
		assertEquals(AudioPlayerService.PLAY_STATUS_PAUSED, service.getStatus());
		chooseUnplugAction(0);
		// Playback is restarted so the next unplug begins from a playing state.
		service.play();
		unplug();
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertFalse(p.isFinishing());
		chooseUnplugAction(2);
		unplug();
		assertEquals(AudioPlayerService.PLAY_STATUS_STOPPED, service.getStatus());
		assertTrue(p.isFinishing());
	}

	@Test
	public void noHeadsetAtServiceStartIsNoUnplug() throws Exception {
		// Set to the exit action, so an unplug wrongly seen at start would stop playback and
		// finish the player.
		Setting.setUnplugHeadsetAction(app, Setting.ACTION_HEADSET_UNPLUG_DO_EXITS);
		// Being sticky, this no-headset state reaches the service as soon as it registers, before
		// any real unplug.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		initApp();
		String a = song("Alpha", "Ann", 200000);
		player = Robolectric.buildActivity(AudioPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(a)), "audio/mpeg")).create();
		startService(); // the player starts the service, which registers for the headset state
		player.start().resume();
		waitFor(() -> true);
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
		assertFalse(player.get().isFinishing());
	}

	private void chooseUnplugAction(int entry) {
		// Menu entry 3 of the browser is the settings entry, whose list holds the unplug actions.
		menu(browser, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		waitFor(() -> true);
	}

	private void unplug() {
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		waitFor(() -> true);
	}
}
