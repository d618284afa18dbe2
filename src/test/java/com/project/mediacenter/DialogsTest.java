/*
 * Checks the two dialogs from the outside, with both tests first calling initApp and building a
 * MediaBrowserList to host them. The feedback dialog is filled in and confirmed through send, and
 * whatever request arrives is read back from the PortalServer's feedback list. The help dialog is
 * opened once for each which value from 0 to 3, and its title and body are compared with string
 * resources before it is dismissed.
 */
package com.project.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.project.mediacenter.files.MediaBrowserList;
import com.project.mediacenter.stubs.PortalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The feedback and help/about dialogs, hosted by the browser. */
public class DialogsTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets the content field only after show, then presses the positive button and idles the main
	 * looper so that any toast the click posts exists before the caller reads ShadowToast.
	 */
	private static void send(FeekbackDialog dialog, String text) {
		dialog.show();
		((EditText) dialog.findViewById(R.id.txt_content)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedbackReachesPortalWithDeviceAndVersion() throws Exception {
		PortalServer portal = PortalServer.start(tmp.getRoot());
		try {
			initApp();
			MediaBrowserList browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
			// An empty message is expected to produce no toast at all, so the latest toast text is
			// still null here.
			send(new FeekbackDialog(browser), "");
			assertEquals(null, ShadowToast.getTextOfLatestToast());
			// Non-ASCII characters, an ampersand, a percent sign and a question mark check that
			// the message reaches the portal unchanged after being encoded into the request.
			String text = "歌词显示 & 100% 好用?";
			send(new FeekbackDialog(browser), text);
			assertEquals(browser.getString(R.string.ui_text_041), ShadowToast.getTextOfLatestToast());
			waitFor(() -> !portal.feedback.isEmpty());
			// The short pause after the first arrival gives a second request time to land, so the
			// size check below would catch a duplicate send.
			Thread.sleep(200);
			assertEquals(1, portal.feedback.size());
			Map<String, String> q = portal.feedback.get(0);
			assertEquals(text, q.get("feedback"));
			assertEquals(Build.MODEL, q.get("mobile"));
			assertEquals("1.2.0", q.get("version"));
		} finally {
			portal.stop();
		}
	}

	@Test
	public void helpDialogTitleIsVersionAndTextFollowsWhich() {
		initApp();
		MediaBrowserList browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		// Holds the body texts for which 0, 1 and 2. Which 3 has no entry and is expected to show
		// an empty body.
		int[] texts = { R.string.help_dialog_play_ui_text, R.string.help_dialog_main_ui_text, R.string.about_dialog_text };
		for (int which = 0; which <= 3; which++) {
			HelpDialog dialog = new HelpDialog(browser, which);
			dialog.show();
			assertEquals("1.2.0", shadowOf((AlertDialog) dialog).getTitle().toString());
			String shown = ((TextView) dialog.findViewById(R.id.ui_dialog_help_content)).getText().toString();
			assertEquals(which < 3 ? browser.getString(texts[which]) : "", shown);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(!dialog.isShowing());
		}
	}
}
