package com.project.mediacenter.player_audio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;
import com.project.mediacenter.files.MediaBrowserList;
import com.project.mediacenter.stubs.MediaProvider;

import org.junit.After;
import org.robolectric.Robolectric;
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
	protected ActivityController<AudioPlayerActivity> player;

	@After
	public void stopPlayer() {
		if (player != null)
			player.pause().stop().destroy();
		if (serviceCtl != null)
			serviceCtl.destroy();
	}

	/** A song file with its tags and its decoder entry, added to the media library. */
	protected String song(String title, String artist, int durationMs) throws IOException {
		File f = writeFile(new File(storage(), "Music/" + title + ".mp3"), 64);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaProvider.addFile(resolver, f);
		return f.getPath();
	}

	/** Creates the service; the player's bind then connects to it. */
	protected void startService() {
		serviceCtl = Robolectric.buildService(AudioPlayerService.class).create();
		service = serviceCtl.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
				service.onBind(new Intent()));
	}

	/** Opens the browser at all songs, taps the song row and starts the player with the intent it sends. */
	protected AudioPlayerActivity tapSong(int row) {
		MediaBrowserList browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.list);
		shadowOf(list).performItemClick(1); // root row "all songs" (after the header)
		shadowOf(list).performItemClick(row + 1);
		return open(shadowOf(app).getNextStartedActivity());
	}

	protected AudioPlayerActivity open(Intent intent) {
		player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		waitFor(() -> true);
		return player.get();
	}

	protected String text(int id) {
		return ((TextView) player.get().findViewById(id)).getText().toString();
	}
}
