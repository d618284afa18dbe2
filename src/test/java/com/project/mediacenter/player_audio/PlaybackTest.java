package com.project.mediacenter.player_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SeekBar;

import com.project.mediacenter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** J10: a song tapped in the browser plays in the player with its list. */
public class PlaybackTest extends PlayerTestBase {

	@Test
	public void tappedSongPlaysWithItsList() throws Exception {
		initApp();
		String a = song("Alpha", "Ann", 200000);
		String b = song("Beta", "Bob", 180000);
		String c = song("Gamma", "Cid", 150000);
		startService();
		AudioPlayerActivity p = tapSong(1);
		ListView list = (ListView) p.findViewById(R.id.list);
		System.out.println("count=" + list.getCount() + " status=" + service.getStatus() + " idx=" + service.getCurrentPlayIndex() + " file=" + service.getCurrentPlayFileName());
		System.out.println("title=" + text(R.id.txt_title) + " artist=" + text(R.id.txt_display));
		ShadowLooper.idleMainLooper(5000);
		System.out.println("time=" + text(R.id.play_time) + " / " + text(R.id.song_time) + " progress=" + ((SeekBar) p.findViewById(R.id.play_progress)).getProgress());
	}
}
