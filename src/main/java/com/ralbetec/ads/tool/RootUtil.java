package com.ralbetec.ads.tool;

import java.io.File;

/**
 * Root check: an su binary in one of the usual places.
 */
public class RootUtil {

	public static boolean isDeviceRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };
		for (String path : paths) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}
}
