package com.project.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.project.mediacenter.database.Database;
import com.project.mediacenter.sinaweibo.OAuthConstant;
import com.project.mediacenter.stubs.MediaProvider;
import com.project.mediacenter.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The app in its host: storage mounted, the media stand-in in place of the host's media provider,
 * and the app's statics reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MyApp app;
	protected ContentResolver resolver;

	@Before
	public void startHost() {
		// Storage is marked mounted before any app code checks isExternalDirectoryAvailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// "media" is the MediaStore authority, so media queries reach the stub provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		app = (MyApp) RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	@After
	public void stopHost() {
		// Downloads stop before quit closes the database. The database singleton is cleared last,
		// so the next test starts fresh.
		TaskManager.getInstance().clearInstance();
		OAuthConstant.getInstance().clearInstance();
		app.quit();
		Database.getInstance().clearInstance();
	}

	/** Runs MyApp.initialize as FlashActivity does and waits for its success message. */
	protected void initApp() {
		final boolean[] done = { false };
		app.initialize(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Only message 0 counts as success. Any other message leaves done false, and
				// waitFor times out.
				done[0] = msg.what == 0;
			}
		});
		// The handler is on the main looper, so its messages arrive only while waitFor idles that
		// looper.
		waitFor(() -> done[0]);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is checked on every pass. The 5 ms sleep gives background threads time to
		// work.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			// A timeout is rethrown as is. Any other exception from the condition is wrapped as an
			// AssertionError.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// A last idle runs whatever the finished work posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static File storage() {
		return Environment.getExternalStorageDirectory();
	}

	/** Writes a file of the given size (parent folders made). */
	protected static File writeFile(File f, int size) throws IOException {
		// A bare file name has no parent, so f must include a folder. The content is size zero
		// bytes.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}
}
