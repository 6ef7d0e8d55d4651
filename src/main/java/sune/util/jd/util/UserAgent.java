/*
 * Holds a fixed Firefox-on-Linux User-Agent value for outgoing HTTP requests.
 */
package sune.util.jd.util;

public interface UserAgent {
	
	String MOZILLA = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";
}
