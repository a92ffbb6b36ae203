package com.ralbetec.ads.commons;

import android.os.Build;

/**
 * Device values sent with every offer-wall request.
 */
public class Constants {
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	public static final String DEVICE_NAME = Build.MODEL;
}
