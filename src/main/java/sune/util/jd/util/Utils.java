/*
 * Opens an HTTP request and returns its response body wrapped so that reads can be interrupted.
 * Each read retries on socket timeouts until the calling thread is interrupted, and then fails
 * with InterruptedIOException.
 */
package sune.util.jd.util;

import java.io.*;
import java.net.*;
import java.util.Map;

public final class Utils {
	
	public static InputStream requestStream(String method, String url, String userAgent, String body,
			String cookies, String referer, Map<String, String> headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Lets a blocked read see stop(); also bounds the wait for headers
		con.setReadTimeout(2000);
		con.setRequestMethod(method);
		con.setRequestProperty("User-Agent", userAgent);
		// These are set after User-Agent, so a User-Agent entry in the map replaces it.
		if(headers != null) headers.forEach(con::setRequestProperty);
		// getInputStream sends the request and throws for error statuses such as 404.
		return new FilterInputStream(con.getInputStream()) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// A timeout only loops back to recheck the interrupt flag, so a slow server never
				// ends the stream; only an interrupt does.
				while(!Thread.currentThread().isInterrupted())
					try {
						return in.read(b, off, len);
					} catch(SocketTimeoutException ex) {}
				throw new InterruptedIOException();
			}
		};
	}
}
