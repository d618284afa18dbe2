/*
 * Drives the sleep timer dialog from the player's popup menu while one ten-minute song plays,
 * advancing the main looper to make timers fire. setTimer reopens the dialog each time; a button
 * code of 0 only opens it, so the remaining time can be read.
 */
package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The sleep timer of the player's menu. */
public class SleepTimerTest extends PlayerTestBase {

	@Test
	public void timerCountsDownCancelsAndStops() throws Exception {
		AudioPlayerActivity p = playOne(600000);
		setTimer(p, "1", false, DialogInterface.BUTTON_POSITIVE);
		assertEquals("将在1分钟后暂停播放", ShadowToast.getTextOfLatestToast());
		// After 5 s of the one-minute timer the reopened dialog shows 55 s left; the neutral
		// button then cancels it, so another 60 s leaves playback started.
		ShadowLooper.idleMainLooper(5000);
		AlertDialog dialog = setTimer(p, null, false, 0);
		TextView remaining = (TextView) dialog.findViewById(R.id.tv_set_sleep_time_msg);
		assertEquals(View.VISIBLE, remaining.getVisibility());
		assertEquals("0分55秒后暂停播放", remaining.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> true);
		assertEquals(p.getString(R.string.ui_text_055), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(60000);
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());

		setTimer(p, "1", false, DialogInterface.BUTTON_POSITIVE);
		// With pause chosen, expiry stops the service but keeps the activity and clears the stored
		// timer flag; reading that flag with a default of true means only a stored false passes.
		ShadowLooper.idleMainLooper(60000);
		assertEquals(AudioPlayerService.PLAY_STATUS_STOPPED, service.getStatus());
		assertFalse(p.isFinishing());
		assertFalse(Setting.getSharedPreferences(app).getBoolean(Setting.SETTING_KEY_B_SET_SLEEP_TIME_STATUS, true));

		// Playback is restarted before the exit choice is set; when that timer expires it stops
		// playback and also finishes the activity.
		p.findViewById(R.id.play).performClick();
		setTimer(p, "1", true, DialogInterface.BUTTON_POSITIVE);
		assertEquals("将在1分钟后退出播放器", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(60000);
		assertEquals(AudioPlayerService.PLAY_STATUS_STOPPED, service.getStatus());
		assertTrue(p.isFinishing());
	}

	@Test
	public void sleepTimeOutsideOneToOneDayIsRefused() throws Exception {
		AudioPlayerActivity p = playOne(600000);
		// Empty input and each of 0, 1440 and 9999 get a refusal toast and leave the flag false
		// and the service interval 0; 1439, a minute under a day, is the largest value accepted.
		setTimer(p, "", false, DialogInterface.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.ui_text_052), ShadowToast.getTextOfLatestToast());
		for (String refused : new String[] { "0", "1440", "9999" }) {
			setTimer(p, refused, false, DialogInterface.BUTTON_POSITIVE);
			assertEquals(p.getString(R.string.ui_text_051), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(Setting.getSharedPreferences(app).getBoolean(Setting.SETTING_KEY_B_SET_SLEEP_TIME_STATUS, false));
		assertEquals(0, stub.getSleepTimeInterval());
		setTimer(p, "1439", false, DialogInterface.BUTTON_POSITIVE);
		assertEquals("将在1439分钟后暂停播放", ShadowToast.getTextOfLatestToast());
		assertEquals(1439, stub.getSleepTimeInterval());
	}

	/** Opens the menu's sleep timer; with a button, fills it in and presses it. */
	private AlertDialog setTimer(AudioPlayerActivity p, String minutes, boolean exit, int button) {
		menu(p, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Button 0 matches no dialog button, so it means open only; the minutes and the choice are
		// set before the press that reads them.
		if (button != 0) {
			((EditText) dialog.findViewById(R.id.edt_set_sleep_time_times)).setText(minutes);
			((RadioButton) dialog.findViewById(exit ? R.id.rb_set_sleep_time_choice_exit : R.id.rb_set_sleep_time_choice_pause)).setChecked(true);
			dialog.getButton(button).performClick();
			waitFor(() -> true);
		}
		return dialog;
	}
}
