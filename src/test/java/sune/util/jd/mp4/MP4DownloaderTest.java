/*
 * Tests MP4Downloader against a local HttpServer on an ephemeral port that serves a 20,000-byte
 * body at /a. Hook overrides count begins, ends and received bytes in volatile fields. The tests
 * check the written file, the headers sent, the hook counts after success and failure, and that
 * stop ends a background download.
 */
package sune.util.jd.mp4;

import static org.junit.Assert.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.Map;

import org.junit.*;

import com.sun.net.httpserver.*;

import sune.util.jd.util.UserAgent;

public class MP4DownloaderTest {
	
	static final byte[] DATA = "0123456789".repeat(2000).getBytes();
	HttpServer server;
	Headers got;
	File out;
	volatile int begins, ends, total;
	
	@Before
	public void serve() throws Exception {
		out    = new File("target/a.mp4");
		out.delete();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a", ex -> {
			got = ex.getRequestHeaders();
			// Length 0 means a chunked response of unknown length, so the client reads until the
			// exchange closes.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(DATA);
			ex.getResponseBody().flush();
			// With any query the exchange stays open, so the client keeps reading until it is
			// stopped.
			if(ex.getRequestURI().getQuery() == null)
				ex.close();
		});
		server.start();
	}
	
	@After
	public void close() {
		server.stop(0);
	}
	
	MP4Downloader downloader(String path, String userAgent, Map<String, String> headers) throws Exception {
		return new MP4Downloader(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path), out, userAgent, headers) {
			@Override public void onBegin() { begins++; }
			@Override public void onEnd()  { ends++; }
			@Override public void onDownloaded(byte[] bytes, int len) { total += len; }
		};
	}
	
	@Test
	public void startWritesFile() throws Exception {
		downloader("/a", "agent", Map.of("X-Test", "1")).start();
		assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));
		assertEquals("agent", got.getFirst("User-Agent"));
		assertEquals("1", got.getFirst("X-Test"));
	}
	
	@Test
	public void hooksRunInThreadAndAfterFailure() throws Exception {
		downloader("/a", null, null).startInThread().join();
		assertEquals(UserAgent.MOZILLA, got.getFirst("User-Agent"));
		assertEquals(1, begins);
		assertEquals(DATA.length, total);
		assertEquals(1, ends);
		// /missing has no context, so the server answers 404; start must throw and still call
		// onEnd.
		assertThrows(RuntimeException.class, downloader("/missing", null, null)::start);
		assertEquals(2, ends);
	}
	
	@Test(timeout = 10000)
	public void stopEndsBackgroundDownload() throws Exception {
		MP4Downloader downloader = downloader("/a?slow", null, null);
		downloader.startInThread();
		while(total == 0) Thread.sleep(10);
		// Starting again while the first download still streams is expected to end that one (ends
		// becomes 1) before the second begins.
		Thread thread = downloader.startInThread();
		while(begins < 2) Thread.sleep(10);
		assertEquals(1, ends);
		downloader.stop();
		thread.join();
		assertEquals(2, ends);
	}
}
