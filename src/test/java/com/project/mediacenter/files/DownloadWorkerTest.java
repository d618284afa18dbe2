/*
 * Tests DownloadWorker as a Runnable that fetches a URL from the local portal server into a local
 * path. It reports the outcome by sending one of two message codes to a handler on the main
 * looper. setUp serves a small list file from the portal's root folder. fetch runs the worker on a
 * fresh thread, joins it, then waits until the handler has recorded exactly one message. The
 * second test pins the rules for an existing local copy: it is kept when its length equals the
 * remote length, replaced otherwise, and left as it is when the request fails.
 */
package com.project.mediacenter.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.stubs.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** DownloadWorker fetches one file from the portal stand-in and reports by message. */
public class DownloadWorkerTest extends AppTestBase {
	/**
	 * Codes handed to the worker for success and failure; any two distinct values work because the
	 * handler only records msg.what.
	 */
	private static final int OK = 7, FAILED = 8;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PortalServer portal;
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so a message sent from the worker thread is queued there and
	 * handled only when that looper runs.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	private byte[] remote;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start(tmp.getRoot());
		remote = "<list><item>remote</item></list>".getBytes("UTF-8");
		// Files under tmp are laid out as host folder then request path, so this file answers the
		// request for /down/list.xml.
		File f = new File(tmp.getRoot(), "www.mediavendor.example/down/list.xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), remote);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** Runs the worker on its own thread and returns the message it sent. */
	private int fetch(String path, File local) throws Exception {
		// Cleared on each call so that messages.get(0) is this run's message even after earlier
		// fetches.
		messages.clear();
		Thread t = new Thread(new DownloadWorker("http://www.mediavendor.example" + path, local.getPath(), handler, OK, FAILED));
		t.start();
		// join only proves the message was sent; its delivery still needs the main looper, hence
		// the wait that follows.
		t.join();
		waitFor(() -> messages.size() == 1);
		return messages.get(0);
	}

	@Test
	public void fetchesMissingFileAndSendsSuccess() throws Exception {
		File local = new File(storage(), "list.xml");
		assertEquals(OK, fetch("/down/list.xml", local));
		assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void localCopyIsKeptOnlyWhenItHasTheRemoteLength() throws Exception {
		File local = new File(storage(), "list.xml");
		// same length, other bytes: not fetched again
		byte[] same = new byte[remote.length];
		Files.write(local.toPath(), same);
		assertEquals(OK, fetch("/down/list.xml", local));
		// The file still holds zeros, so the worker compared only lengths, not content.
		assertArrayEquals(same, Files.readAllBytes(local.toPath()));
		// another length: fetched again
		Files.write(local.toPath(), new byte[3]);
		assertEquals(OK, fetch("/down/list.xml", local));
		assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
		// remote length unknown (failed answer): failure, the local copy stays
		assertEquals(FAILED, fetch("/down/gone.xml", local));
		// The earlier successful fetch left the remote bytes here, and the failed request must not
		// truncate or delete them.
		assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
		// nothing local and a failed or html answer: failure, no file
		File none = new File(storage(), "none.xml");
		assertEquals(FAILED, fetch("/down/gone.xml", none));
		assertFalse(none.exists());
		Files.write(new File(tmp.getRoot(), "www.mediavendor.example/down/error.html").toPath(), remote);
		assertEquals(FAILED, fetch("/down/error.html", none));
		assertFalse(none.exists());
	}
}
