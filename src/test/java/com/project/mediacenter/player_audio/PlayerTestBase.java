package com.project.mediacenter.player_audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;
import com.project.mediacenter.files.MediaBrowserList;
import com.project.mediacenter.stubs.MediaProvider;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** The player's host: songs in the media library and on storage, the service bound as the player binds it. */
public abstract class PlayerTestBase extends AppTestBase {
	protected ServiceController<AudioPlayerService> serviceCtl;
	protected AudioPlayerService service;
	protected IPlayerService stub;
	protected ActivityController<AudioPlayerActivity> player;
	protected MediaBrowserList browser;

	@After
	public void stopPlayer() {
		waitFor(() -> true);
		// The player is destroyed before the service it is bound to.
		if (player != null)
			player.pause().stop().destroy();
		if (serviceCtl != null)
			serviceCtl.destroy();
	}

	/** A song file with its tags and its decoder entry, added to the media library. */
	protected String song(String title, String artist, int durationMs) throws IOException {
		// A 64-byte file under Music/ named by the title; its path is the key for both shadows and
		// the library.
		File f = writeFile(new File(storage(), "Music/" + title + ".mp3"), 64);
		// The retriever shadow answers tags by path, so each tag is registered under the same
		// path.
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		// Without media info for this data source the player shadow cannot set it; a preparation
		// delay of 0 prepares without advancing the clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaProvider.addFile(resolver, f);
		return f.getPath();
	}

	/** Creates the service; the player's bind then connects to it. */
	protected void startService() {
		serviceCtl = Robolectric.buildService(AudioPlayerService.class).create();
		service = serviceCtl.get();
		// The binder comes straight from onBind; registering it for the component makes the
		// activity's bindService connect to this same instance, and stub calls it as a client
		// would.
		IBinder binder = service.onBind(new Intent());
		stub = IPlayerService.Stub.asInterface(binder);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), binder);
	}

	/** Opens the browser at all songs, taps the song row and starts the player with the intent it sends. */
	protected AudioPlayerActivity tapSong(int row) {
		browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.list);
		shadowOf(list).performItemClick(1); // root row "all songs" (after the header)
		// The header shifts rows by one, so song row 0 is list position 1.
		shadowOf(list).performItemClick(row + 1);
		// The tap only records the intent; the player is started from it here.
		return open(shadowOf(app).getNextStartedActivity());
	}

	/** Starts the app and the service with one song, tapped in the browser. */
	protected AudioPlayerActivity playOne(int durationMs) throws IOException {
		initApp();
		song("Alpha", "Ann", durationMs);
		startService();
		return tapSong(0);
	}

	protected AudioPlayerActivity open(Intent intent) {
		// Only one player at a time: any previous one is taken to the end of its lifecycle first.
		if (player != null)
			player.pause().stop().destroy();
		player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		waitFor(() -> true);
		return player.get();
	}

	/** Opens the popup menu of a screen (its menu key) and taps an entry. */
	protected static void menu(Activity screen, int entry) {
		// The popup comes from onMenuOpened; the latest popup window is taken to be it.
		screen.onMenuOpened(0, null);
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridview);
		shadowOf(grid).performItemClick(entry);
		waitFor(() -> true);
	}

	protected String text(int id) {
		return ((TextView) player.get().findViewById(id)).getText().toString();
	}
}
