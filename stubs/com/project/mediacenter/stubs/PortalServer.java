package com.project.mediacenter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the vendor's portal servers (www.mediavendor.example, music-portal.example,
 * www.music-portal.example). An HTTP server on 127.0.0.1 that start() makes the proxy
 * (http.proxyHost/http.proxyPort, read by android.net.Proxy), so a request arrives with its
 * absolute URI. It serves <root>/<host>/<path> (a "Range: bytes=N-" request gets 206 from N),
 * 404 typed as an html page for a missing file, and records the query of each feedback.php
 * request before its 200.
 */
public class PortalServer {
	/** Each feedback.php request received, its query parameters decoded (mobile, version, feedback). */
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final File mRoot;
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	private PortalServer(File root) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
		mServer.setExecutor(mExecutor);
	}

	/** Serves the files under root and makes this server the HTTP proxy. */
	public static PortalServer start(File root) throws IOException {
		PortalServer portal = new PortalServer(root);
		portal.mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
		return portal;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Stops serving and clears the proxy setting. */
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		if (uri.getPath().endsWith("/feedback.php")) {
			feedback.add(decode(uri.getRawQuery()));
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		File file = new File(new File(mRoot, host), uri.getPath());
		if (!file.isFile()) {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long from = 0;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length - from == 0 ? -1 : length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		}
	}

	private static Map<String, String> decode(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "xml": return "text/xml";
		case "apk": return "application/vnd.android.package-archive";
		case "mp3": return "audio/mpeg";
		case "html": return "text/html; charset=utf-8";
		default: return "application/octet-stream";
		}
	}
}
