package com.project.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.project.mediacenter.files.MediaBrowserList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1: the splash initializes the app and opens the browser. */
public class StartTest extends AppTestBase {

	@Test
	public void launchShowsSplashThenOpensBrowser() {
		ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class).setup();
		FlashActivity flash = c.get();
		ImageView spinner = (ImageView) flash.findViewById(R.id.buffering);
		assertNotNull(spinner);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertNotNull(spinner.getAnimation());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaBrowserList.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());
		assertTrue(new java.io.File(storage(), com.project.mediacenter.common.Define.FILE_SAVE_PATH).isDirectory());
	}
}
