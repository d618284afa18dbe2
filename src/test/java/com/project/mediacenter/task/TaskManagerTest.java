/*
 * Runs TaskManager downloads against a local portal server rooted in a temporary folder, and
 * checks the files written, the database records and the listener's event codes, which setUp
 * collects in order. Each task writes into a file with the .mcp suffix beside its target, and that
 * file is renamed when the task succeeds. reset on an index toggles a task between running and
 * stopped, and a stopped task resumes from its stored progress while its temp file still exists.
 */
package com.project.mediacenter.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.stubs.PortalServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** TaskManager downloads through DownloadThread from the portal stand-in. */
public class TaskManagerTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalServer portal;
	private TaskManager tm;
	private final List<Integer> events = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		initApp();
		portal = PortalServer.start(tmp.getRoot());
		tm = TaskManager.getInstance();
		// The listener records only the event type, so tests can compare the exact sequence of
		// events.
		tm.addEventListener((type, obj) -> events.add(type));
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** Puts random bytes on the portal at media.example/path. */
	static byte[] serve(File root, String path, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content repeat for a given size; the returned
		// array is what the downloaded file is compared against.
		new Random(size).nextBytes(data);
		File f = new File(root, "media.example" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return data;
	}

	static DownloadObject object(String path) {
		DownloadObject o = new DownloadObject();
		o.mUrl = "http://media.example" + path;
		o.mName = path.substring(path.lastIndexOf('/') + 1);
		// The name is the last URL segment, so "/songs/a.mp3" saves as "a.mp3" under the storage
		// download folder.
		o.mSaveFileName = storage() + Define.FILE_SAVE_PATH + "/" + o.mName;
		return o;
	}

	/** Busy-waits (no looper) until the running task has written some bytes. */
	static void awaitProgress(TaskManager tm, int index) {
		// Polls without a looper for up to 10 s; the assertion fails the test as soon as the
		// deadline passes while progress is still 0.
		long end = System.currentTimeMillis() + 10000;
		while (tm.getObjectInfo(index).mProgress == 0)
			assertTrue("no progress", System.currentTimeMillis() < end);
	}

	private DownloadObject record(String url) {
		return Database.getInstance().db().getObject(url);
	}

	@Test
	public void startDownloadsIntoTempFileAndRenamesOnSuccess() throws Exception {
		byte[] data = serve(tmp.getRoot(), "/songs/a.mp3", 30000);
		DownloadObject o = object("/songs/a.mp3");
		tm.start(o);
		assertEquals(1001, record(o.mUrl).mStatus);
		waitFor(() -> events.contains(2002));
		// One successful download gives exactly these four events in this order, and the finished
		// task leaves the manager's list, so the count drops to 0.
		assertEquals(Arrays.asList(2005, 2000, 2001, 2002), events);
		assertEquals(0, tm.getCount());
		assertArrayEquals(data, Files.readAllBytes(new File(o.mSaveFileName).toPath()));
		assertFalse(new File(o.mSaveFileName + ".mcp").exists());
		DownloadObject rec = record(o.mUrl);
		assertEquals(1004, rec.mStatus);
		// The record keeps the size as text and the progress as a number, both equal to the full
		// 30000 bytes.
		assertEquals("30000", rec.mFileSize);
		assertEquals(30000, rec.mProgress);
		assertTrue(rec.mDateTime.length() > 0);
	}

	@Test
	public void stopThenRestartResumesWithRangeFromStoredProgress() throws Exception {
		// 8 << 20 is 8 MiB, large enough for the task to be stopped partway through.
		byte[] data = serve(tmp.getRoot(), "/v/big.mp4", 8 << 20);
		DownloadObject o = object("/v/big.mp4");
		File temp = new File(o.mSaveFileName + ".mcp");
		tm.start(o);
		awaitProgress(tm, 0);
		assertFalse(tm.reset(0)); // running: the first call stops it
		waitFor(() -> record(o.mUrl).mStatus == 1005);
		long stored = record(o.mUrl).mProgress;
		assertTrue(stored > 0 && stored < data.length);
		// After the stop, the stored progress matches both the temp file's length and the
		// in-memory task, and the task already holds the full size taken from the response.
		assertEquals(stored, temp.length());
		assertEquals(stored, tm.getObjectInfo(0).mProgress);
		assertEquals(String.valueOf(data.length), tm.getObjectInfo(0).mFileSize);

		assertTrue(tm.reset(0)); // stopped: the next call restarts from the stored offset
		waitFor(() -> events.contains(2002));
		assertArrayEquals(data, Files.readAllBytes(new File(o.mSaveFileName).toPath()));
		assertEquals(String.valueOf(data.length), record(o.mUrl).mFileSize);

		// stopped again, but its temp file is lost: the restart begins again at byte 0
		events.clear();
		tm.start(o);
		awaitProgress(tm, 0);
		tm.reset(0);
		waitFor(() -> record(o.mUrl).mStatus == 1005);
		// Deleting the temp file after the stop makes the restart begin at byte 0, and the result
		// must still match the source exactly.
		assertTrue(temp.delete());
		assertTrue(tm.reset(0));
		waitFor(() -> events.contains(2002));
		assertArrayEquals(data, Files.readAllBytes(new File(o.mSaveFileName).toPath()));
	}

	@Test
	public void resumeAnsweredWithWholeFileAndNoTypeStartsAgain() throws Exception {
		byte[] data = serve(tmp.getRoot(), "/p/whole.mp3", 20000);
		// a server that ignores Range and sends no content type
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		plain.start();
		// Setting http.proxyPort to this server's port is what sends the download here instead of
		// to the portal.
		System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
		try {
			DownloadObject o = object("/p/whole.mp3");
			// The task starts with 5000 bytes of progress and a matching temp file, so reset
			// resumes it; the full 200 answer must replace those bytes, not be appended to them.
			o.mProgress = 5000;
			writeFile(new File(o.mSaveFileName + ".mcp"), 5000);
			tm.add(o);
			assertTrue(tm.reset(0));
			waitFor(() -> events.contains(2002));
			assertArrayEquals(data, Files.readAllBytes(new File(o.mSaveFileName).toPath()));
		} finally {
			plain.stop(0);
		}
	}

	@Test
	public void htmlOrFailedAnswerEndsAsFailed() throws Exception {
		// Only page.html is written, so one task gets an HTML page and the other a failed request;
		// both stay in the manager with status 1003.
		serve(tmp.getRoot(), "/err/page.html", 500);
		DownloadObject html = object("/err/page.html");
		DownloadObject missing = object("/err/gone.mp3");
		tm.start(html);
		tm.start(missing);
		waitFor(() -> record(html.mUrl).mStatus == 1003 && record(missing.mUrl).mStatus == 1003);
		assertFalse(events.contains(2002));
		assertEquals(2, tm.getCount());
		assertEquals(1003, tm.getObjectInfo(html.mUrl).mStatus);
		assertFalse(new File(html.mSaveFileName).exists());
		// The HTML task's temp file holds no bytes, and neither task creates its target file.
		assertEquals(0, new File(html.mSaveFileName + ".mcp").length());
		assertFalse(new File(missing.mSaveFileName).exists());
	}
}
