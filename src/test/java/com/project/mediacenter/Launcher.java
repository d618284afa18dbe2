/*
 * Runs the whole start-up path once and reports what the browser draws, without asserting
 * anything. It starts a PortalServer rooted in target/portal and registers each regular file of
 * audio.dir with MediaProvider. It then launches FlashActivity, waits for the intent the splash
 * queues and builds MediaBrowserList from that intent. The browser's decor view is laid out at 480
 * by 800, the text of each drawn list row is printed, and the view is drawn into a bitmap that is
 * saved as a PNG.
 */
package com.project.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.project.mediacenter.files.MediaBrowserList;
import com.project.mediacenter.stubs.MediaProvider;
import com.project.mediacenter.stubs.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric), as README says: mvn -q test -Dtest=Launcher
 * [-Daudio.dir=folder]. The portal stand-in answers the code's host names, the media stand-in holds
 * the audio files of audio.dir, the launcher activity runs until the browser shows; its rows are
 * printed and its picture written to target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

	@Test
	public void run() throws Exception {
		// Both the portal root and the PNG sit under the working directory's target folder, and
		// mkdirs creates the portal folder when it is absent.
		File target = new File(System.getProperty("user.dir"), "target");
		File portalRoot = new File(target, "portal");
		portalRoot.mkdirs();
		PortalServer portal = PortalServer.start(portalRoot);
		try {
			String dir = System.getProperty("audio.dir");
			// When audio.dir is unset, or listFiles returns null because the path is not a
			// readable folder, no files are added.
			File[] files = dir == null ? null : new File(dir).listFiles();
			if (files != null)
				for (File f : files)
					if (f.isFile())
						MediaProvider.addFile(resolver, f);

			Robolectric.buildActivity(FlashActivity.class).setup();
			// The browser is built from the very intent the splash queued, so any extras it
			// carries reach the browser as they would on a device.
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent intent = shadowOf(app).getNextStartedActivity();
			MediaBrowserList browser = Robolectric.buildActivity(MediaBrowserList.class, intent).setup().get();

			View root = browser.getWindow().getDecorView();
			// Exact 480 by 800 specs give the list a real size, so getChildCount counts the rows
			// that fit, and draw fills a surface the same size as the bitmap.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			ListView list = (ListView) browser.findViewById(R.id.list);
			for (int i = 0; i < list.getChildCount(); i++)
				System.out.println("row " + i + ": " + texts(list.getChildAt(i)));

			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(target, "launcher.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + png);
		} finally {
			portal.stop();
		}
	}

	/**
	 * Flattens a view into text. A TextView yields its own text, a ViewGroup joins its children's
	 * non-blank trimmed texts with " | ", and any other view yields "". For example, a row holding
	 * TextViews "a.mp3" and " 3 MB" gives "a.mp3 | 3 MB".
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i)).trim();
				if (t.length() > 0)
					sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		return sb.toString();
	}
}
