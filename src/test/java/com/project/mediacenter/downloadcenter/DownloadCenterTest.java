/*
 * Exercises DownloadCenter's two ListViews, each with a header row at position 0 and one row per
 * item after it. Finished downloads come from downloaded, which records a DownloadObject with
 * status 1004 and writes a 100-byte file. Running downloads are started through TaskManager with
 * task objects whose URLs resolve to files under the PortalServer's temporary folder, so a task
 * fails until the test writes its file there. The tests drive clicks, long-press menus and row
 * buttons, then wait for the lists, the database records and the files on disk to agree.
 */
package com.project.mediacenter.downloadcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.player_audio.AudioPlayerActivity;
import com.project.mediacenter.player_video.VideoPlayerActivity;
import com.project.mediacenter.stubs.PortalServer;
import com.project.mediacenter.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The download centre's downloaded and downloading lists. */
public class DownloadCenterTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalServer portal;
	private DownloadCenter dc;
	private ListView done;
	private ListView running;

	@Before
	public void setUp() throws Exception {
		initApp();
		portal = PortalServer.start(tmp.getRoot());
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** A finished download: its file in the downloads folder and its record in the database. */
	private File downloaded(String name) throws Exception {
		// The save path joins the storage root and FILE_SAVE_PATH. The status 1004 set here is the
		// value getObjects(1004) later counts when checking that every finished record is gone.
		DownloadObject o = new DownloadObject();
		o.mUrl = "http://media.example/d/" + name;
		o.mName = name;
		o.mSaveFileName = storage() + Define.FILE_SAVE_PATH + "/" + name;
		o.mFileSize = "100";
		o.mStatus = 1004;
		Database.getInstance().db().addObject(o);
		return writeFile(new File(o.mSaveFileName), 100);
	}

	/**
	 * Unlike downloaded, this sets no status or size and writes no file; the caller hands the
	 * object to TaskManager.
	 */
	private static DownloadObject task(String name) {
		DownloadObject o = new DownloadObject();
		o.mUrl = "http://media.example/d/" + name;
		o.mName = name;
		o.mSaveFileName = storage() + Define.FILE_SAVE_PATH + "/" + name;
		return o;
	}

	private void open() {
		dc = Robolectric.buildActivity(DownloadCenter.class).setup().get();
		done = (ListView) dc.findViewById(R.id.listDownloaded);
		running = (ListView) dc.findViewById(R.id.listDownloading);
		waitFor(() -> true);
	}

	/**
	 * Row 0 is the header. Its title text changes with the number of items, as the asserts after
	 * each delete show.
	 */
	private String header(ListView list) {
		return ((TextView) list.getChildAt(0).findViewById(R.id.ui_list_header_title)).getText().toString();
	}

	/**
	 * performItemClick with a null view hands the position straight to the list's click listener,
	 * where the header is position 0.
	 */
	private void click(int position) {
		done.performItemClick(null, position, done.getItemIdAtPosition(position));
	}

	/** Long-presses a downloaded row and picks a button of its menu; waits for a delete to end. */
	private void menu(int position, int button, int countAfter) {
		// The long-press is sent straight to the listener because no row view is needed. Waiting
		// for countAfter + 1 adapter entries accounts for the header, so the caller passes the
		// number of items left after the delete.
		done.getOnItemLongClickListener().onItemLongClick(done, null, position, done.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		waitFor(() -> done.getAdapter().getCount() == countAfter + 1);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Lets frames pass until the downloading list shows the header and n rows. */
	private void rows(int n) {
		// Each poll advances the main looper by 20 ms so the list's posted refreshes run. Child
		// count includes the header, so n rows means n + 1 children.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return running.getChildCount() == n + 1;
		});
	}

	/**
	 * Reads the status text of the first task row, which is child 1 after the header.
	 */
	private String process() {
		return ((TextView) running.getChildAt(1).findViewById(R.id.process)).getText().toString();
	}

	/**
	 * row counts task rows from 0, and the + 1 skips the header.
	 */
	private Button rowButton(int row, int id) {
		return (Button) running.getChildAt(row + 1).findViewById(id);
	}

	@Test
	public void downloadedListOpensFilesAndDeletesRecords() throws Exception {
		// The records are inserted as song, other, extra, clip. With newest first, positions 1 to
		// 4 hold clip, extra, other and song.
		File song = downloaded("song.mp3");
		File other = downloaded("other.mp3");
		downloaded("extra.mp3");
		File clip = downloaded("clip.mp4");
		open();
		assertEquals("共有4个任务下载成功", header(done));

		// newest first: clip.mp4 opens in the video player with the centre as its provider
		click(1);
		Intent video = started();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Uri.fromFile(clip), video.getData());
		assertSame(dc, VideoPlayerActivity.mContentProvider);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
		ShadowVideoView sv = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_player_videosurfaceview));
		assertEquals(Uri.fromFile(clip).toString(), sv.getVideoURIString());

		// an audio file opens in the audio player
		click(4);
		Intent audio = started();
		assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
		assertTrue(audio.getBooleanExtra("boot", false));
		assertEquals(song.getPath(), ((DataEntity) audio.getParcelableExtra("data_entity")).path);

		// delete one record, keeping its file; then one with its file; then all with their files
		menu(4, R.id.delete, 3);
		// The plain delete removed only song's record, so its file stays. clip, extra and other
		// remain, with other now at position 3.
		assertTrue(song.exists());
		assertNull(Database.getInstance().db().getObject("http://media.example/d/song.mp3"));
		assertEquals("共有3个任务下载成功", header(done));
		// delete_file removes both the record and the file. clip and extra then remain, with clip
		// at position 1 for delete_all_file.
		menu(3, R.id.delete_file, 2);
		assertFalse(other.exists());
		assertNull(Database.getInstance().db().getObject("http://media.example/d/other.mp3"));
		menu(1, R.id.delete_all_file, 0);
		assertFalse(clip.exists());
		assertEquals(0, Database.getInstance().db().getObjects(1004).size());
		assertEquals("共有0个任务下载成功", header(done));
	}

	@Test
	public void downloadingListShowsProgressStopsRestartsAndDeletes() throws Exception {
		open();
		dc.findViewById(R.id.btnDownloading).performClick();
		TaskManager tm = TaskManager.getInstance();
		DownloadObject film = task("film.mp4");
		// Once this first attempt settles, the task's status is expected to reach 1003, and a
		// second of main-looper time lets the list's next poll show it.
		tm.start(film); // not on the portal yet: it fails and stays listed
		rows(1);
		assertEquals("共有1个任务未下载完成", header(running));
		assertEquals("film.mp4", ((TextView) running.getChildAt(1).findViewById(R.id.name)).getText().toString());
		waitFor(() -> tm.getObjectInfo(0).mStatus == 1003);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("下载失败", process());
		assertEquals("开始", rowButton(0, R.id.cmdStop).getText().toString());

		// restart once the portal has it, and stop while it runs
		byte[] data = new byte[8 << 20];
		new java.util.Random(1).nextBytes(data);
		// The path under the temporary root repeats the task URL's host and path, the same layout
		// UpdateTest uses for the files the portal serves.
		File remote = new File(tmp.getRoot(), "media.example/d/film.mp4");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), data);
		rowButton(0, R.id.cmdStop).performClick();
		assertEquals("正在连接…", process());
		assertEquals("暂停", rowButton(0, R.id.cmdStop).getText().toString());
		// Busy-waits until some bytes have arrived, so the stop lands mid-transfer rather than
		// before it starts.
		while (tm.getObjectInfo(0).mProgress == 0)
			Thread.yield();
		rowButton(0, R.id.cmdStop).performClick();
		assertEquals("开始", rowButton(0, R.id.cmdStop).getText().toString());
		// The stop counts as done once the database record holds 1005. The progress read after
		// that is the value the bar must show.
		waitFor(() -> Database.getInstance().db().getObject(film.mUrl).mStatus == 1005);
		long stopped = tm.getObjectInfo(0).mProgress;

		// the next poll shows how far it got
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		ProgressBar bar = (ProgressBar) running.getChildAt(1).findViewById(R.id.progress_horizontal);
		assertEquals(data.length, bar.getMax());
		assertEquals(stopped, bar.getProgress());
		assertEquals("暂停", process());

		// restarted, it ends and moves to the downloaded list
		rowButton(0, R.id.cmdStop).performClick();
		// Two adapter entries are the header plus the finished film.
		waitFor(() -> done.getAdapter().getCount() == 2);
		assertEquals("共有0个任务未下载完成", header(running));
		assertEquals("共有1个任务下载成功", header(done));
		assertEquals(data.length, new File(film.mSaveFileName).length());

		// delete a failed one: row, record and temp file go
		DownloadObject other = task("other.mp4");
		tm.start(other);
		rows(1);
		waitFor(() -> tm.getObjectInfo(0).mStatus == 1003);
		rowButton(0, R.id.cmdDel).performClick();
		rows(0);
		assertEquals(0, tm.getCount());
		assertNull(Database.getInstance().db().getObject(other.mUrl));
		// The temporary file with the .mcp suffix beside the save path must be gone along with the
		// row and the record.
		assertFalse(new File(other.mSaveFileName + ".mcp").exists());
		assertEquals("共有0个任务未下载完成", header(running));
	}

	@Test
	public void headerRowsAreOffsetInBothLists() throws Exception {
		File song = downloaded("song.mp3");
		File clip = downloaded("clip.mp4");
		open();
		// the provider counts the header row: 0 is the header, 1 the video (no entity), 2 the song
		assertEquals(3, dc.GetContentSize());
		assertNull(dc.GetContent(0, 2));
		assertNull(dc.GetContent(1, 2));
		assertEquals(song.getPath(), ((DataEntity) dc.GetContent(2, 2)).path);
		// the long-press menu acts on the pressed row
		done.getOnItemLongClickListener().onItemLongClick(done, null, 2, done.getItemIdAtPosition(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.open_file).performClick();
		assertEquals(song.getPath(), ((DataEntity) started().getParcelableExtra("data_entity")).path);
		// Deleting clip at position 1 moves song up to position 1, which the GetContent check
		// below confirms.
		menu(1, R.id.delete_file, 1);
		assertFalse(clip.exists());
		assertTrue(song.exists());
		assertEquals(song.getPath(), ((DataEntity) dc.GetContent(1, 2)).path);

		// downloading rows: two failed tasks; row 2's buttons act on task 2
		dc.findViewById(R.id.btnDownloading).performClick();
		TaskManager tm = TaskManager.getInstance();
		tm.start(task("a.mp3"));
		tm.start(task("b.mp3"));
		// Neither file exists under the portal root, so both tasks are expected to end with status
		// 1003.
		waitFor(() -> tm.getObjectInfo(0).mStatus == 1003 && tm.getObjectInfo(1).mStatus == 1003);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("下载失败", ((TextView) running.getChildAt(2).findViewById(R.id.process)).getText().toString());
		// Row index 1 is the second task, b.mp3. After it is deleted, a.mp3 stays at index 0.
		rowButton(1, R.id.cmdDel).performClick();
		rows(1);
		assertEquals(1, tm.getCount());
		assertEquals("http://media.example/d/a.mp3", tm.getObjectInfo(0).mUrl);
		assertEquals("共有1个任务未下载完成", header(running));
	}

	@Test
	public void moreTasksThanRowsStillShowTheirState() {
		open();
		dc.findViewById(R.id.btnDownloading).performClick();
		TaskManager tm = TaskManager.getInstance();
		// Twelve tasks exceed the rows the list draws. The wait therefore counts records with
		// status 1003 in the database rather than drawn rows, and process reads only the first
		// drawn task row.
		for (int i = 0; i < 12; i++)
			tm.start(task(i + ".mp3"));
		waitFor(() -> Database.getInstance().db().getObjects(1003).size() == 12);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// only a few rows are drawn; the poll still reaches them
		assertEquals("下载失败", process());
	}
}
