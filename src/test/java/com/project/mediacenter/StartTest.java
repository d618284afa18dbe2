/*
 * Drives FlashActivity and ShadowActivity through start-up. On the normal path the splash queues a
 * MediaBrowserList intent, finishes, and leaves the save folder under storage. stopWhileInitWaits
 * holds the Database class monitor until the MyApp.ATWInitialize worker is BLOCKED, then stops the
 * splash by a back press or by five seconds of main-looper time. It then expects no browser once
 * the worker gets through. The storage test starts with media removed and expects the browser only
 * after a mount broadcast, and only once.
 */
package com.project.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mediacenter.database.Database;
import com.project.mediacenter.files.MediaBrowserList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;

/** The splash initializes the app and opens the browser; without storage it waits for a mount. */
public class StartTest extends AppTestBase {

	@Test
	public void launchShowsSplashThenOpensBrowser() {
		ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class).setup();
		FlashActivity flash = c.get();
		ImageView spinner = (ImageView) flash.findViewById(R.id.buffering);
		assertNotNull(spinner);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The spinner is still expected to carry its animation at the moment the browser intent
		// appears.
		assertNotNull(spinner.getAnimation());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaBrowserList.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());
		assertTrue(new java.io.File(storage(), com.project.mediacenter.common.Define.FILE_SAVE_PATH).isDirectory());
	}

	@Test
	public void backOnSplashStopsTheInit() throws Exception {
		stopWhileInitWaits(flash -> flash.onBackPressed());
	}

	@Test
	public void timeoutOnSplashStopsTheInit() throws Exception {
		// Advancing the main looper by five seconds runs any delayed work the splash has posted,
		// and the test expects this to end the splash just as a back press does.
		stopWhileInitWaits(flash -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)));
	}

	/** The init worker waits for the database holder while the splash is stopped: no browser opens. */
	private void stopWhileInitWaits(Consumer<FlashActivity> stop) throws Exception {
		FlashActivity flash;
		// A one-element array lets the lambda below record the worker thread, because a lambda may
		// only capture effectively final locals.
		final Thread[] worker = { null };
		// While this block holds the Database class monitor, the init worker is expected to stop
		// on it. The stop is sent inside the block so that it lands while the worker is still
		// waiting.
		synchronized (Database.class) {
			flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
			waitFor(() -> {
				// The worker is found by scanning every live thread's stack for a frame of
				// MyApp.ATWInitialize. Its BLOCKED state is taken as the sign that it is waiting
				// on the held monitor rather than just running.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					for (StackTraceElement e : t.getValue())
						if (e.getClassName().equals(MyApp.ATWInitialize.class.getName()))
							worker[0] = t.getKey();
				return worker[0] != null && worker[0].getState() == Thread.State.BLOCKED;
			});
			stop.accept(flash);
		}
		// Once the monitor is released the worker continues. Joining it for up to 10 seconds and
		// then idling the looper lets any start it would still make be recorded before the null
		// check.
		worker[0].join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(flash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void trampolineFinishesAndStartsTheSplash() {
		ShadowActivity shadow = Robolectric.buildActivity(ShadowActivity.class).setup().get();
		assertTrue(shadow.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FlashActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void withoutStorageWaitsForTheMount() throws Exception {
		// With storage reported as removed, the splash is expected to show msg_invalid_SDcard and
		// start nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.msg_invalid_SDcard),
				((TextView) flash.findViewById(R.id.ErrorMessageTextView)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage()));
		app.sendBroadcast(mounted);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MediaBrowserList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new java.io.File(storage(), com.project.mediacenter.common.Define.FILE_SAVE_PATH).isDirectory());

		// a second mount starts nothing more
		app.sendBroadcast(mounted);
		// The pause and idle give a duplicate start time to be queued, so the null assertion below
		// would catch it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
