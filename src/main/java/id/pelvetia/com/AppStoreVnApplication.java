package id.pelvetia.com;

import java.io.File;

import id.pelvetia.com.background.ApiService;

/**
 * The application object: the session token, the logged-in flag, the selected home tab and the
 * device's root state.
 */
public class AppStoreVnApplication extends UILApplication {
	private String accessToken;
	private String selectedTab;

	@Override
	public void onCreate() {
		super.onCreate();
		ApiService.getInstance().init(this);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Writes the "_login" flag that AppUtils.isLoggedIn reads.
	 */
	public void setLoggedIn(boolean loggedIn) {
		getSharedPreferences("_Pelvetia", MODE_PRIVATE).edit().putBoolean("_login", loggedIn).commit();
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		this.selectedTab = selectedTab;
	}

	public boolean isRooted() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public String getAppPackage() {
		return getPackageName();
	}

	/**
	 * Expansion files are named "main|patch.<versionCode>.<package>.obb": returns the package, or
	 * null for any other name.
	 */
	public static String getPackageNameByFile(String obbName) {
		String[] parts = obbName.split("\\.", 3);
		if (parts.length < 3 || !parts[2].endsWith(".obb")) {
			return null;
		}
		return parts[2].substring(0, parts[2].length() - 4);
	}
}
