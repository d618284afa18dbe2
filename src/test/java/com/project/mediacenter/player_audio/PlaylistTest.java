/*
 * Tests the audio player's playlists by registering songs, starting the service and tapping a
 * browser row, then reading the database singleton, the service and its binder stub. Service state
 * carries over within a test, so the second test destroys and recreates the service to show what
 * survives through the database.
 */
package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.database.DBHelper;
import com.project.mediacenter.database.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Favourites from the player; recently played and the kept playlist. */
public class PlaylistTest extends PlayerTestBase {

	@Test
	public void favouriteButtonAddsAndRemoves() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		startService();
		AudioPlayerActivity p = tapSong(0);
		DBHelper db = Database.getInstance().db();
		// Each click toggles the song's entry in the LIST_PLAYLIST_SUB_ITEM[2] list and the toast
		// reports which way it went; the third click shows that removing the entry does not block
		// adding it again.
		p.findViewById(R.id.button).performClick();
		assertEquals(p.getString(R.string.apa_msg_003), ShadowToast.getTextOfLatestToast());
		assertTrue(db.dbMD_isExist("audio", Define.LIST_PLAYLIST_SUB_ITEM[2], a));
		p.findViewById(R.id.button).performClick();
		assertEquals(p.getString(R.string.apa_msg_001), ShadowToast.getTextOfLatestToast());
		assertFalse(db.dbMD_isExist("audio", Define.LIST_PLAYLIST_SUB_ITEM[2], a));
		p.findViewById(R.id.button).performClick();
		assertTrue(db.dbMD_isExist("audio", Define.LIST_PLAYLIST_SUB_ITEM[2], a));
	}

	@Test
	public void playedListIsRecordedAndShownOnReopen() throws Exception {
		initApp();
		song("Alpha", "Ann", 200000);
		String b = song("Beta", "Bob", 200000);
		song("Gamma", "Cid", 200000);
		startService();
		tapSong(1);
		DBHelper db = Database.getInstance().db();
		// Row 1 is b. All three songs may reach the table dbPIL_query reads only after tapSong
		// returns, so the count is polled rather than read once.
		waitFor(() -> count(db.dbPIL_query()) == 3);
		Cursor recent = db.dbMD_query_by_cn("audio", Define.LIST_PLAYLIST_SUB_ITEM[1]);
		assertTrue(recent.moveToFirst());
		assertEquals(b, recent.getString(recent.getColumnIndex("uri")));
		assertTrue(recent.getString(recent.getColumnIndex("date")).startsWith(Common.getTodayDate()));
		assertEquals(1, recent.getCount());
		recent.close();

		// no request: the service's list, still playing
		AudioPlayerActivity p = open(new Intent(app, AudioPlayerActivity.class));
		assertEquals(3, ((ListView) p.findViewById(R.id.list)).getCount());
		assertEquals("Beta", text(R.id.txt_title));
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());

		// a new service: the saved list at the saved index, nothing started
		player.pause().stop().destroy();
		// Clearing player keeps open and stopPlayer from destroying the already destroyed activity
		// a second time.
		player = null;
		serviceCtl.destroy();
		startService();
		p = open(new Intent(app, AudioPlayerActivity.class));
		assertEquals(3, ((ListView) p.findViewById(R.id.list)).getCount());
		assertEquals(3, service.countSong());
		// Index 1 with status IDLE shows the new service restored the saved list and position
		// without starting playback; it starts only when play is pressed.
		assertEquals(1, service.getCurrentPlayIndex());
		assertEquals("Beta", text(R.id.txt_title));
		assertEquals(AudioPlayerService.PLAY_STATUS_IDLE, service.getStatus());
		p.findViewById(R.id.play).performClick();
		assertEquals(b, service.getCurrentPlayFileName());
		assertEquals(AudioPlayerService.PLAY_STATUS_STARTED, service.getStatus());
	}

	@Test
	public void songRemovedByPathLeavesTheList() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		String b = song("Beta", "Bob", 200000);
		String c = song("Gamma", "Cid", 200000);
		startService();
		tapSong(2);
		// With c playing at index 2, removing a returns 0 and moves the playing index down to 1;
		// removing c, the playing song, returns -1 and leaves two songs.
		assertEquals(0, stub.removeSong(a));
		assertEquals(2, stub.countSong());
		assertEquals(b, stub.getSong(0).path);
		assertEquals(1, stub.getCurrentPlayIndex());
		assertEquals(-1, stub.removeSong(c));
		assertEquals(2, stub.countSong());
	}

	private static int count(Cursor c) {
		// Closes the cursor after counting, so each poll made by waitFor releases its cursor.
		int n = c.getCount();
		c.close();
		return n;
	}
}
