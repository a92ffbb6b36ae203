package id.pelvetia.com.util;

import android.os.Environment;

/**
 * Folders on external storage the downloads are saved into, each with a trailing separator so a
 * file name can be appended.
 */
public final class StorageUtils {
	private static final String root = Environment.getExternalStorageDirectory().getPath();

	public static String appsDownloadPath = root + "/Pelvetia/apps/";
	public static String ebookPath = root + "/Pelvetia/ebooks/";
	public static String comicPath = root + "/Pelvetia/comics/";
	public static String moviesPath = root + "/Pelvetia/movies/";
	public static String miscPath = root + "/Pelvetia/misc/";
	public static String backupPath = root + "/Pelvetia/backup/";
	public static String obbPath = root + "/Android/obb/";
}
