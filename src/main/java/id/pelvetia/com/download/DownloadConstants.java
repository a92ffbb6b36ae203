/*
 * Holds one compile-time flag, LOG_VERBOSE, which is switched off.
 */
package id.pelvetia.com.download;

public final class DownloadConstants {

	public static final boolean LOG_VERBOSE = false;
}
