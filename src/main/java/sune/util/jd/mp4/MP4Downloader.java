/*
 * Streams a resource fetched by an HTTP GET into a local file in chunks, either on the caller's
 * thread through start or on a new thread through startInThread. The hooks onBegin, onDownloaded
 * and onEnd are empty here and fire before, during and after the copy loop. stop interrupts the
 * thread kept in the shared thread field, and an exception caught while the current thread is
 * interrupted is swallowed, not rethrown.
 */
package sune.util.jd.mp4;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import sune.util.jd.util.FileDownloader;
import sune.util.jd.util.UserAgent;
import sune.util.jd.util.Utils;

public class MP4Downloader implements FileDownloader {
	
	private final URL url;
	private final String userAgent;
	private final File output;
	private final Map<String, String> headers;
	
	private Thread thread;
	
	public MP4Downloader(URL url, File output) {
		this(url, output, null, null);
	}
	
	public MP4Downloader(URL url, File output, String userAgent) {
		this(url, output, userAgent, null);
	}
	
	public MP4Downloader(URL url, File output, String userAgent, Map<String, String> headers) {
		if(url == null)
			throw new IllegalArgumentException("File URL cannot be null!");
		if(output == null)
			throw new IllegalArgumentException("Output file cannot be null!");
		// A null user agent falls back to UserAgent.MOZILLA, while null headers are passed on
		// unchanged.
		if(userAgent == null)
			userAgent = UserAgent.MOZILLA;
		this.url       = url;
		this.userAgent = userAgent;
		this.output    = output;
		this.headers   = headers;
	}
	
	@Override public void onBegin() {}
	@Override public void onEnd()  {}
	@Override public void onDownloaded(byte[] bytes, int len) {}
	
	@Override
	public synchronized void start() {
		onBegin();
		// Download the file
		try(InputStream src = Utils.requestStream("GET", url.toExternalForm(), userAgent, null, null, null, headers);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
			int len = 0;
			byte[] bytes = new byte[8192];
			// A read may return fewer than 8192 bytes, so only len bytes are written and reported.
			while((len = src.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				onDownloaded(bytes, len);
			}
		} catch(Exception ex) {
			// Only a stopped download ends quietly.
			if(!Thread.currentThread().isInterrupted())
				throw new RuntimeException(ex);
		} finally {
			onEnd();
		}
	}
	
	public final Thread startInThread() {
		// Any earlier thread is interrupted and dropped before a new one starts.
		if(thread != null) stop();
		(thread = new Thread(() -> {
			this.start();
		})).start();
		return thread;
	}
	
	public final void stop() {
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
