package id.pelvetia.com.download;

import android.net.Uri;

/**
 * The downloads table behind DownloadProvider. Statuses and reasons are the values the queue
 * screens test: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
public final class DownloadContract {

	public static final String AUTHORITY = "id.pelvetia.com.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final int PAUSED_WAITING_FOR_NETWORK = 2;
	public static final int PAUSED_BY_USER = 4;
	public static final int ERROR_FILE_ERROR = 1001;
	public static final int ERROR_FILE_ALREADY_EXISTS = 1009;

	public static boolean isStatusCompleted(int status) {
		return status == STATUS_SUCCESSFUL || status == STATUS_FAILED;
	}
}
