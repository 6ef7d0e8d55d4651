/*
 * Start method plus hooks for a download's begin, chunks and end.
 */
package sune.util.jd.util;

public interface FileDownloader {
	
	void start();
	void onBegin();
	void onEnd();
	void onDownloaded(byte[] bytes, int len);
}
