/*
 * Runs Update against a PortalServer whose files live in a temporary folder. serve writes an
 * update.xml naming a version and a package under DOWN, and writeFile places the package bytes
 * there. A test either starts Update directly with a MediaBrowserList as host, or lets initApp and
 * the splash trigger the check. The expected outcomes are a progress dialog, then the new-version
 * question answered by accept, then an install intent, a failure toast, or the newest-version
 * toast with today's date stored by Setting. Update's static mDetectedVersion and
 * mDetectedPackageUrl outlive a check, so tests clear them before checking again and stopPortal
 * clears them after each test.
 */
package com.project.mediacenter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.FlashActivity;
import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.files.MediaBrowserList;
import com.project.mediacenter.stubs.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The update check against the portal stand-in, and its version and day rules. */
public class UpdateTest extends AppTestBase {
	private static final String DOWN = "www.mediavendor.example/down/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = PortalServer.start(tmp.getRoot());
	}

	@After
	public void stopPortal() {
		portal.stop();
		// Both fields are static, so without this reset a detected version would carry into the
		// next test.
		Update.mDetectedVersion = null;
		Update.mDetectedPackageUrl = null;
	}

	/**
	 * The XML holds only the version and the package URL. The package file is written separately,
	 * so a test can name a package the portal does not hold.
	 */
	private void serve(String version, String packageName) throws Exception {
		File xml = new File(tmp.getRoot(), DOWN + "update.xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><root><version>" + version
				+ "</version><packageurl>http://" + DOWN + packageName + "</packageurl></root></update>").getBytes("UTF-8"));
	}

	/**
	 * Returns the ISO yyyy-MM-dd form, the same form the tests compare with
	 * Setting.getLastCheckUpdateDate.
	 */
	private static String daysAgo(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	private static String toast(int resId) {
		return MyApp.getContext().getString(resId);
	}

	/** Checks with the browser as host; answers yes to the "new version" question. */
	private MediaBrowserList checkAndAccept() {
		initApp();
		MediaBrowserList host = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		new Update(host).start();
		// The check is expected to show a ProgressDialog first; the question follows later as a
		// plain AlertDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		accept();
		return host;
	}

	/** Answers yes to the "new version" question once it shows. */
	private void accept() {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly to wait for the
		// question instead of the progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(toast(R.string.msg_detect_new_version), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionDownloadsPackageAndOpensInstaller() throws Exception {
		// Version 13 is served against an app that compares as 12, the version the same-version
		// test treats as current, so a download is expected.
		serve("13", Update.PACKAGE_NAME);
		writeFile(new File(tmp.getRoot(), DOWN + Update.PACKAGE_NAME), 20000);
		checkAndAccept();
		// After accepting, the latest dialog is the download's progress dialog. Its max and
		// progress must both equal the 20000-byte package length once it closes.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is expected at the storage root plus FILE_SAVE_PATH, under
		// Update.PACKAGE_NAME, and the install intent must point at that file.
		File apk = new File(storage(), Define.FILE_SAVE_PATH + "/" + Update.PACKAGE_NAME);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(20000, apk.length());
		assertEquals(20000, progress.getMax());
		assertEquals(20000, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sameVersionSaysNewestAndMissingPackageFails() throws Exception {
		serve("12", Update.PACKAGE_NAME);
		initApp();
		// An old last-check date makes it visible that the check rewrites the date to today.
		Setting.setLastCheckUpdateDate(app, daysAgo(30));
		new Update(Robolectric.buildActivity(MediaBrowserList.class).setup().get()).start();
		waitFor(() -> toast(R.string.newest_version_current).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LocalDate.now().toString(), Setting.getLastCheckUpdateDate(app));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		app.quit();

		// a newer version whose package the portal does not have
		Update.mDetectedVersion = null;
		// The detected version from the first check was cleared above, so this check reads the
		// version in the new XML. The package name it points at has no file.
		serve("13", "missing.apk");
		checkAndAccept();
		waitFor(() -> toast(R.string.msg_downloaded_update_package_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A failed download must leave no package file at the save path.
		assertFalse(new File(storage(), Define.FILE_SAVE_PATH + "/" + Update.PACKAGE_NAME).exists());
	}

	@Test
	public void startChecksOnlyAfterSevenDays() throws Exception {
		serve("13", Update.PACKAGE_NAME);
		// Each stored date is paired with the expected outcome in checks. No stored date and 6
		// days ago give no check. 7 days ago and an unparseable string both give a check.
		String[] lastCheck = { null, daysAgo(6), daysAgo(7), "not a date" };
		boolean[] checks = { false, false, true, true };
		for (int i = 0; i < lastCheck.length; i++) {
			Update.mDetectedVersion = null;
			// A null entry leaves the setting untouched, so the first round runs with no date
			// stored.
			if (lastCheck[i] != null)
				Setting.setLastCheckUpdateDate(app, lastCheck[i]);
			initApp();
			// The date string is passed as the assertion message, so a failing round names the
			// date it used.
			assertEquals(lastCheck[i], checks[i] ? "13" : null, Update.mDetectedVersion);
			app.quit();
		}

		// launched with a newer version found: the browser asks, and yes installs the package
		writeFile(new File(tmp.getRoot(), DOWN + Update.PACKAGE_NAME), 3000);
		Update.mDetectedVersion = null;
		Setting.setLastCheckUpdateDate(app, daysAgo(10));
		launchBrowser();
		accept();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		app.quit();

		// the same version: no question, and the check is recorded as today's
		serve("12", Update.PACKAGE_NAME);
		Update.mDetectedVersion = null;
		Setting.setLastCheckUpdateDate(app, daysAgo(10));
		// Counting the shown dialogs before the launch lets the test prove that the check added no
		// question.
		int shown = ShadowDialog.getShownDialogs().size();
		launchBrowser();
		assertEquals("12", Update.mDetectedVersion);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(LocalDate.now().toString(), Setting.getLastCheckUpdateDate(app));
	}

	/** Starts the app from its splash and opens the browser it starts. */
	private void launchBrowser() {
		Robolectric.buildActivity(FlashActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(MediaBrowserList.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void versionAndDayIntervalRules() throws Exception {
		initApp();
		Update.mDetectedVersion = null;
		assertFalse(Update.needUpdate(12));
		Update.mDetectedVersion = "13";
		assertTrue(Update.needUpdate(12));
		Update.mDetectedVersion = "100";
		assertTrue(Update.needUpdate(99));
		// With equal versions, needUpdate returns false and records today as the last check even
		// though the old date was nine days back. An older detected version, 11, also returns
		// false.
		Setting.setLastCheckUpdateDate(app, daysAgo(9));
		Update.mDetectedVersion = "12";
		assertFalse(Update.needUpdate(12));
		assertEquals(LocalDate.now().toString(), Setting.getLastCheckUpdateDate(app));
		Update.mDetectedVersion = "11";
		assertFalse(Update.needUpdate(12));

		// getDaysInterval counts whole days from the given date to today. Today gives 0, 7 and 400
		// days back give 7 and 400, and a date with a time of day also parses. Text that is not a
		// date throws ParseException.
		assertEquals(0, Common.getDaysInterval(Common.getTodayDate()));
		assertEquals(7, Common.getDaysInterval(daysAgo(7)));
		assertEquals(400, Common.getDaysInterval(daysAgo(400)));
		assertEquals(3, Common.getDaysInterval(LocalDateTime.now().minusDays(3)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		try {
			Common.getDaysInterval("yesterday");
			fail();
		} catch (ParseException e) {
		}
	}
}
