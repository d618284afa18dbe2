/*
 * Drives the media browser's popup menu through Robolectric. A Menu key press on the decor view
 * opens a popup window whose grid holds the menu entries. Each grid click must close the popup and
 * produce that entry's effect. The single test starts the local portal server before the app is
 * initialised, so the update check has a server to ask. It then clicks the nine grid entries in
 * order and finally the login button in the popup. Cleanup stops the server and resets the static
 * detected update version.
 */
package com.project.mediacenter.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.FeekbackDialog;
import com.project.mediacenter.HelpDialog;
import com.project.mediacenter.R;
import com.project.mediacenter.common.Update;
import com.project.mediacenter.downloadcenter.DownloadCenter;
import com.project.mediacenter.player_audio.AudioPlayerActivity;
import com.project.mediacenter.sinaweibo.LoginActivity;
import com.project.mediacenter.stubs.PortalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The browser's Menu key opens its popup grid; each item does its entry. */
public class BrowserMenuTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalServer portal;
	private MediaBrowserList browser;

	@After
	public void stopPortal() {
		// Null when the test failed before the server could start, so stop is skipped.
		if (portal != null)
			portal.stop();
		// Update keeps the detected version in a static field that outlives this test's app
		// instance; clearing it keeps it from reaching the next test.
		Update.mDetectedVersion = null;
	}

	private View openMenu() {
		View decor = browser.getWindow().getDecorView();
		// A full press, down then up, is sent as a device would deliver it; the popup is then read
		// back from the application shadow as the latest one shown.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private String clickItem(int position) {
		GridView grid = (GridView) openMenu().findViewById(R.id.gridview);
		// Each adapter item is a map whose "itemText" entry is the caption. It is read before the
		// click so the test can check that position and caption agree.
		String caption = (String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(position)).get("itemText");
		grid.performItemClick(null, position, position);
		// Every entry must dismiss the popup before acting, so the next openMenu sees a freshly
		// shown popup.
		assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
		return caption;
	}

	private String startedClass() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static String dialogText(Dialog d) {
		return ((TextView) d.findViewById(R.id.ui_dialog_help_content)).getText().toString();
	}

	@Test
	public void menuGridDispatchesEachEntry() throws Exception {
		portal = PortalServer.start(tmp.getRoot());
		initApp();
		browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		// Activities started during setup are dropped, so startedClass sees only those started by
		// menu clicks.
		shadowOf(app).clearNextStartedActivities();

		assertEquals("播放器", clickItem(0));
		assertEquals(AudioPlayerActivity.class.getName(), startedClass());
		assertEquals("下载中心", clickItem(1));
		assertEquals(DownloadCenter.class.getName(), startedClass());

		assertEquals("添加列表", clickItem(2));
		assertEquals("添加列表", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals("设置", clickItem(3));
		// The settings entry opens a list dialog whose first item must equal the first
		// headset-unplug entry from resources.
		assertEquals(browser.getResources().getStringArray(R.array.entries_unplug_headset)[0],
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[0].toString());

		assertEquals("检测更新", clickItem(4));
		// The check first shows a progress dialog and finishes later; waitFor keeps polling until
		// the no-network toast text appears.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// the portal has no update.xml: the check says it failed, not "newest version"
		waitFor(() -> browser.getString(R.string.msg_no_network).equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("意见反馈", clickItem(5));
		assertTrue(ShadowDialog.getLatestDialog() instanceof FeekbackDialog);
		assertEquals("帮助", clickItem(6));
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertEquals(browser.getString(R.string.help_dialog_main_ui_text), dialogText(ShadowDialog.getLatestDialog()));
		assertEquals("关于", clickItem(7));
		assertEquals(browser.getString(R.string.about_dialog_text), dialogText(ShadowDialog.getLatestDialog()));

		assertEquals("退出", clickItem(8));
		assertEquals(browser.getString(R.string.msg_sure_want_quit),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// The login button sits in the popup outside the grid, so it is clicked directly rather
		// than through clickItem.
		openMenu().findViewById(R.id.login_btn_weibo).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass());
	}
}
