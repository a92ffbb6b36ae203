/*
 * Static Android helpers that format numbers, times, sizes and hashes, read login, tab, root and
 * country values from the "_Pelvetia" and "system_pre" shared preferences, query the package
 * manager for installed apps, and start intents to launch, install, uninstall or open files. The
 * class keeps no mutable state of its own; shared values live in those preference files, the
 * application object, the internal file "dealer_key" and the event bus. Several helpers chain
 * together: backupApk uses getFileName and then copyFile, which closes its streams through
 * closeQuietly. hasEnoughStorage relies on getAvailableStorage, animateViewHeight on
 * measureViewHeight, and styleIndicatorForCategory on styleIndicator.
 */
package id.pelvetia.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.viewpagerindicator.TitlePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.AppStoreVnApplication;
import id.pelvetia.com.HomeActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.ContentItem;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.HeightAnimation;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

    /**
     * Free-space threshold for hasEnoughStorage: 1024 * 1024 * 10 = 10,485,760 bytes (10 MiB), as
     * a long so it compares directly with the byte counts from StatFs.
     */
    private static final long MIN_FREE_STORAGE = 1024 * 1024 * 10;

    public static final String EBOOK_READER_PREMIUM_PACKAGE = "aldikodbookdreaderdpremium";
    public static final String MOON_READER_PACKAGE = "moond-reader-pro-tieng-viet";
    public static final String FBREADER_PACKAGE = "fbreader";
    public static final String COMIC_VIEWER_PACKAGE = "droiddcomicdviewer";

    public static ArrayList<String> extractUrls(String input) {
        ArrayList<String> result = new ArrayList<String>();

        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Matcher m = Pattern.compile(regex).matcher(input);

        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            result.add(urlStr);
        }

        return result;
    }

    /**
     * chars is a DecimalFormat pattern, so ("#,###", 1234567) gives "1,234,567" in an English
     * locale. An invalid pattern throws IllegalArgumentException.
     */
    public static String formatNumber(String chars, int number) {
        DecimalFormat formatter = new DecimalFormat(chars);
        return formatter.format(number);
    }

    /**
     * Returns the moment dayDuration days from now, in seconds since the epoch; negative values go
     * into the past. The time is formatted to a string and parsed back, which drops the
     * milliseconds before the division. If parsing fails the result stays 0.
     */
    public static long getFutureTimestamp(int dayDuration) {
        long timestamp = 0;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, dayDuration);

        String timeString = dateFormat.format(calendar.getTime());
        try {
            timestamp = dateFormat.parse(timeString).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Returns true only when the package has a launchable activity and it was started. NEW_TASK is
     * set because context need not be an Activity.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns seconds into "MM:SS"; 125 gives minute 2 and second 5, so "02:05". Minutes are padded
     * to at least two digits but not capped, so 6000 gives "100:00".
     */
    public static String formatDuration(int duration) {
        String time = "";
        int minute = duration / 60;
        int second = duration % 60;

        time += String.format("%02d", minute);
        time += ":";
        time += second < 10 ? "0" + second : second;

        return time;
    }

    /**
     * Pixel size of the current display metrics, so the width and height swap when the orientation
     * changes.
     */
    private static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Builds a 32-character id from the 36 lowercase letters and digits, using a fresh
     * java.util.Random on each call, so ids are not guaranteed unique.
     */
    public static String generateRandomId() {
        Random rnd = new Random();
        int length = 32;

        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(rnd.nextInt(chars.length())));

        return sb.toString();
    }

    /**
     * True only if Integer.parseInt accepts the input; null, "" and out-of-range text such as
     * "2147483648" give false.
     */
    private static boolean isInteger(String input) {
        boolean output;
        try {
            Integer.parseInt(input);
            output = true;
        } catch (NumberFormatException e) {
            output = false;
        }
        return output;
    }

    /**
     * Compares the screen-size bucket of the configuration, so large and xlarge layouts count as
     * tablets and small and normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Builds a JSON object string mapping each non-system package to "versionName|versionCode",
     * skipping apps whose label matches one of five store names. Entries are joined by
     * concatenation with no escaping. With no qualifying app the result is "" rather than "{}",
     * and a package that disappears during the scan throws NameNotFoundException to the caller.
     */
    private static String getInstalledAppsJson(Context context) throws NameNotFoundException {
        String resultsToReturn = "";
        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
            String everestAppNameForUser = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();

            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!everestAppNameForUser.equals("AppVIETTEL")
                        && !everestAppNameForUser.equals("AppMOBI")
                        && !everestAppNameForUser.equals("AppVINA")
                        && !everestAppNameForUser.equalsIgnoreCase("appstorevn")
                        && !everestAppNameForUser.equalsIgnoreCase("senstore"))
                    resultsToReturn += "\"" + packageInfo.applicationInfo.packageName
                            + "\":" + "\"" + packageInfo.versionName + "|" + packageInfo.versionCode + "\",";
            }
        }

        // resultsToReturn ends in a comma. Cutting it off and prepending "{" gives the original
        // length again, so inserting "}" at that length appends it at the end: "\"a\":\"1|1\","
        // becomes "{\"a\":\"1|1\"}".
        if (resultsToReturn.length() > 0) {
            StringBuilder sb = new StringBuilder(resultsToReturn.substring(0,
                    resultsToReturn.length() - 1));
            sb.insert(0, "{");
            sb.insert(resultsToReturn.length(), "}");

            resultsToReturn = sb.toString();
        }

        return resultsToReturn;
    }

    /**
     * Reads the "_login" flag from the private "_Pelvetia" preferences; false when it was never
     * stored.
     */
    public static boolean isLoggedIn(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("_Pelvetia",
                Activity.MODE_PRIVATE);
        boolean loggedIn = preferences.getBoolean("_login", false);
        return loggedIn;

    }

    /**
     * Prefers the tab held by the application object and falls back to key "d" in "_Pelvetia",
     * defaulting to "home".
     */
    public static String getSavedTab(Activity activity) {
        String tabSelected = ((AppStoreVnApplication) activity.getApplication()).getSelectedTab();

        if (tabSelected == null || tabSelected.equals(null)) {
            SharedPreferences preferences = activity.getSharedPreferences("_Pelvetia",
                    Activity.MODE_PRIVATE);
            tabSelected = preferences.getString("d", "home");
        }

        return tabSelected;
    }

    /**
     * Uses the in-memory token from the application first; a NullPointerException there is
     * swallowed so the saved token from AccessTokenUtil is tried instead.
     */
    public static String getAccessToken(Context activity) {
        String token = null;
        try {
            token = ((AppStoreVnApplication) activity.getApplicationContext()).getAccessToken();
        } catch (NullPointerException e) {
        }
        if (token == null || token.equals(null)) {
            token = AccessTokenUtil.getInstance().init(activity).getSavedAccessToken();
        }
        return token;
    }

    /**
     * Both branches return the stored "_is_rooted" value when the application flag is true, and
     * the second branch returns it otherwise, so the result always equals the stored preference.
     */
    public static boolean isDeviceRooted(Activity activity) {
        boolean isRooted = ((AppStoreVnApplication) activity.getApplication()).isRooted();
        SharedPreferences preferences = activity.getSharedPreferences("_Pelvetia",
                Activity.MODE_PRIVATE);
        boolean rooted = preferences.getBoolean("_is_rooted", false);
        if (isRooted && rooted) {
            return isRooted;
        } else {
            return rooted;
        }
    }

    /**
     * Reads "_country_code" from "system_pre"; the default is "us" here but "fi" in
     * getDefaultCountryCode, so the two differ only when the key is absent.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("system_pre",
                Context.MODE_PRIVATE);
        String code = preferences.getString("_country_code", "us");
        return code;
    }

    private static String getDefaultCountryCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("system_pre",
                Context.MODE_PRIVATE);
        String code = preferences.getString("_country_code", "fi");
        return code;
    }

    /**
     * As in isDeviceRooted, the result always equals the stored "_is_rooted" flag, whatever param
     * is.
     */
    public static boolean isRooted(Context context, boolean param) {
        SharedPreferences preferences = context.getSharedPreferences("_Pelvetia",
                Activity.MODE_PRIVATE);
        boolean rooted = preferences.getBoolean("_is_rooted", false);
        if (param && rooted) {
            return param;
        } else {
            return rooted;
        }
    }

    /**
     * Lists non-system apps as AppStoreVnApplicationInfo entries with version, label, icon and
     * package name. The PackageManager calls can throw NameNotFoundException if a package is
     * removed while the loop runs.
     */
    private static ArrayList<AppStoreVnApplicationInfo> getInstalledUserApps(Context context) throws NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<AppStoreVnApplicationInfo> results = new ArrayList<>();

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
            String everestAppNameForUser = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Apps labelled "Pelvetia" in any case are skipped. Every entry is marked not
                // updatable, and the package name is stored as both author and package.
                if (!everestAppNameForUser.equalsIgnoreCase("Pelvetia")) {
                    AppStoreVnApplicationInfo app = new AppStoreVnApplicationInfo();
                    app.setCurrenVersion(packageInfo.versionName);
                    app.setName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    app.setAuthor(packageInfo.applicationInfo.packageName);
                    app.setIcon(packageManager.getApplicationIcon(info));
                    app.setPackageName(packageInfo.applicationInfo.packageName);
                    app.setUpdatable("no");
                    results.add(app);
                }
            }
        }

        return results;
    }

    /**
     * Builds a JSON object keyed by content slug, with value "T-<version>|T-<version>"; a slug "x"
     * with version 3 gives {"x":"T-3|T-3"}. An empty list gives "", and the closing brace lands at
     * the end by the same length arithmetic as in getInstalledAppsJson.
     */
    private static String buildContentJson(List<ContentItem> items) {
        String json = "";

        if (items.size() != 0) {
            for (ContentItem item : items) {
                json += "\"" + item.getSlug()
                        + "\":" + "\"" + "T-" + item.getVersionNumber() + "|" + "T-" + item.getVersionNumber() + "\",";
            }
            //remove the last comma
            StringBuilder sb = new StringBuilder(json.substring(0, json.length() - 1));
            sb.insert(0, "{");
            sb.insert(json.length(), "}");

            json = sb.toString();
        }
        return json;
    }

    /**
     * Name of the registered network operator from TelephonyManager; it can be empty when no
     * network is registered.
     */
    private static String getNetworkOperatorName2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        return carrierName;
    }

    /**
     * Line number as reported by the SIM; TelephonyManager may return null or an empty string when
     * it is not stored.
     */
    private static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephonyManager.getLine1Number();
        return number;
    }

    // Drops the first 7 characters and escapes encoded spaces
    private static String stripFilePrefix(String uri) {
        return uri.substring(7, uri.length()).replace("%20", "\\ ");
    }

    /**
     * True only when theDate, in "yyyy-MM-dd HH:mm" form, is before the current time; "" and
     * unparsable text give false. Both times are printed to stdout.
     */
    private static boolean isDatePassed(String theDate) {
        boolean isPassed = false;
        if (!theDate.equals("")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date now = new Date();
            String str = dateFormat.format(now);
            System.out.println("now=" + str);
            System.out.println("end=" + theDate);
            try {
                Date valueDate = dateFormat.parse(theDate);
                isPassed = valueDate.before(now);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isPassed;
    }

    /**
     * Footer heights are in dp scaled by density, so at density 2.0 the line is 2 px and the
     * underline 8 px. Unselected titles use a lower alpha than the bold selected one.
     */
    private static void styleIndicator(Resources resources, int colorId, TitlePageIndicator titlePageIndicator, float density) {
        titlePageIndicator.setBackgroundColor(resources.getColor(R.color.indicator_bg));
        titlePageIndicator.setFooterColor(resources.getColor(colorId));
        titlePageIndicator.setFooterLineHeight(1.0f * density);
        titlePageIndicator.setFooterIndicatorHeight(4.0f * density);
        titlePageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        titlePageIndicator.setTextColor(0xAA000000);
        titlePageIndicator.setSelectedColor(0xFF000000);
        titlePageIndicator.setSelectedBold(true);
    }

    /**
     * Picks the footer colour by category; "apps" and "games" share one colour, and any other
     * category leaves the indicator untouched.
     */
    private static void styleIndicatorForCategory(Resources resources, String category, TitlePageIndicator titlePageIndicator) {
        float density = resources.getDisplayMetrics().density;

        if (category.equals("apps") || category.equals("games")) {
            styleIndicator(resources, R.color.app_indicator, titlePageIndicator, density);

        } else if (category.equals("books")) {
            styleIndicator(resources, R.color.ebook_indicator, titlePageIndicator, density);

        } else if (category.equals("comics")) {
            styleIndicator(resources, R.color.comic_indicator, titlePageIndicator, density);

        } else if (category.equals("movies")) {
            styleIndicator(resources, R.color.film_indicator, titlePageIndicator, density);

        }
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits. Null comes back as null, and if MD5 were unavailable the input would be returned
     * unchanged.
     */
    public static String md5(String s) {
        if (s != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // BigInteger drops leading zero bytes, so the hex text can be shorter than 32; the
                // loop left-pads it, so a digest starting 0x0f prints as "0f..." rather than
                // "f...".
                BigInteger bigInt = new BigInteger(1, messageDigest);
                String hashText = bigInt.toString(16);
                while (hashText.length() < 32) {
                    hashText = "0" + hashText;
                }
                return hashText;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Sets the list's height to the sum of its row heights plus one divider between each pair of
     * rows, so it can sit inside a scrolling parent without scrolling itself. Rows are measured
     * against the list's current width, so it must already have been laid out.
     */
    private static void setListViewHeightToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, null, listView);
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * The drawable as a bitmap: a bitmap drawable's own, or any other (adaptive, vector) drawn
     * into one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so both dimensions are clamped to at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a new filtered bitmap rotated 90 degrees clockwise, so a 100x50 source yields
     * 50x100; the source is not recycled.
     */
    private static Bitmap rotateBitmap90(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Copies in 1 KB chunks until end of stream. Any exception stops the copy silently, and
     * neither stream is closed, so the caller owns both.
     */
    private static void copyStream(final InputStream is, final OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks KB, MB or GB by size in bytes and keeps one digit after the decimal point by
     * truncating the String.valueOf text. 1536 gives 1.5 and so "1.5KB", and 5,000,000 gives
     * 4.768... and so "4.7MB". Exactly 1048576 bytes stays in KB as "1024.0KB".
     */
    public static String formatFileSize(double size) {
        String hrSize = null;

        if (size > 1048576 && size <= 1073741824) {
            double m = size / 1048576.0;
            hrSize = String.valueOf(m);
            hrSize = hrSize.substring(0, hrSize.indexOf(".") + 1 + 1) + "MB";
        } else if (size > 1073741824) {
            double g = size / 1073741824;
            hrSize = String.valueOf(g);
            hrSize = hrSize.substring(0, hrSize.indexOf(".") + 1 + 1) + "GB";
        } else {
            double k = size / 1024.0;
            hrSize = String.valueOf(k);
            hrSize = hrSize.substring(0, hrSize.indexOf(".") + 1 + 1) + "KB";
        }

        return hrSize;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes on primary external storage, or 0 when it is not mounted or StatFs fails. Block
     * count and size are cast to long before multiplying, because 1,000,000 blocks of 4096 bytes
     * is 4,096,000,000, past the int range.
     */
    private static long getAvailableStorage() {
        long avaliableSize = 0;
        if (isStorageMounted() && isExternalStorageMounted()) {
            String storageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            Log.v(null,
                    "getAvailableStorage. storageDirectory : " + storageDirectory);
            try {
                StatFs stat = new StatFs(storageDirectory);
                avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat
                        .getBlockSize());
                Log.v(null, "getAvailableStorage. avaliableSize : " + avaliableSize);
            } catch (RuntimeException ex) {
                Log.e(null, "getAvailableStorage - exception. return 0");
                avaliableSize = 0;
            }
        }
        return avaliableSize;
    }

    /**
     * Total bytes on external storage by the same block arithmetic and fallbacks as
     * getAvailableStorage.
     */
    private static long getTotalStorage() {
        long totalSize = 0;
        if (isStorageMounted() && isExternalStorageMounted()) {
            String storageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            Log.v(null,
                    "getTotalStorage. storageDirectory : " + storageDirectory);
            try {
                StatFs stat = new StatFs(storageDirectory);
                totalSize = ((long) stat.getBlockCount() * (long) stat.getBlockSize());
                Log.v(null, "TotalSize : " + totalSize);
            } catch (RuntimeException ex) {
                Log.e(null, "getTotalStorage - exception. return 0");
                totalSize = 0;
            }
        }
        return totalSize;
    }

    /**
     * Compares free external space with the 10 MiB MIN_FREE_STORAGE, so unmounted storage (0
     * bytes) counts as not enough.
     */
    private static boolean hasEnoughStorage() {
        long free = getAvailableStorage();
        if (free >= MIN_FREE_STORAGE) {
            return true;
        }
        return false;
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Opens the package installer for the APK at path, which must be a URI string Uri.parse
     * understands. NEW_TASK is needed because context need not be an Activity.
     */
    public static void installApk(final Context context, String path) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        promptInstall.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        promptInstall.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        // Falls back to any installer when the named activity is missing or not exported.
        ResolveInfo installer = context.getPackageManager().resolveActivity(promptInstall, 0);
        if (installer == null || !installer.activityInfo.exported) {
            promptInstall.setComponent(null);
        }
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(promptInstall);
    }

    /**
     * Each of four package ids is checked on its own, so every one that is installed gets its own
     * confirm dialog. Confirming starts that package's uninstall, while declining finishes the
     * activity.
     */
    public static void showUninstallOldDialogs(final Activity activity) {
        if (isPackageInstalled(activity, "id.pelvetia.com.android")) {
            new AppDialogs(activity).showConfirm(R.string.uninstall_old, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            uninstallPackage(activity, "id.pelvetia.com.android");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        if (isPackageInstalled(activity, "id.pelvetia.com.com")) {
            new AppDialogs(activity).showConfirm(R.string.uninstall_old, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            uninstallPackage(activity, "id.pelvetia.com.com");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        if (isPackageInstalled(activity, "com.pelvetia")) {
            new AppDialogs(activity).showConfirm(R.string.uninstall_old, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            uninstallPackage(activity, "com.pelvetia");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        if (isPackageInstalled(activity, "pelvetia.com")) {
            new AppDialogs(activity).showConfirm(R.string.uninstall_old, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            uninstallPackage(activity, "pelvetia.com");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            activity.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens the system uninstall screen for packageName; the system asks the user to confirm.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    /**
     * Opens the system app-details settings page for the package.
     */
    public static void openAppSettings(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Copies the app's public APK into StorageUtils.backupPath under the APK's file name and
     * returns that name. An unknown package or any copy failure, which copyFile rethrows as
     * RuntimeException, gives "error" instead.
     */
    public static String backupApk(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;

        String filename;

        try {
            ai = pm.getApplicationInfo(packageName, 0);
            String srcFile = ai.publicSourceDir;

            filename = getFileName(srcFile);

            copyFile(srcFile, StorageUtils.backupPath + filename);

        } catch (NameNotFoundException e) {
            e.printStackTrace();
            filename = "error";
        } catch (RuntimeException e) {
            e.printStackTrace();
            filename = "error";
        }

        return filename;
    }

    /**
     * Overwrites targetPath with the bytes of sourcePath. Any IO failure is rethrown unchecked
     * after printing, and both streams are closed in finally whether or not the copy finished.
     */
    private static void copyFile(String sourcePath, String targetPath) {

        File source = new File(sourcePath);
        File target = new File(targetPath);
        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(source);
            out = new FileOutputStream(target);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {

                out.write(buf, 0, len);
            }

            System.out.println("File copied.");

        } catch (FileNotFoundException e) {

            System.out.println(e.getMessage() + " in the specified directory.");

            throw new RuntimeException(e);

        } catch (IOException e) {

            System.out.println(e.getMessage());
            throw new RuntimeException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes c if it is not null and ignores the IOException, so cleanup in finally never hides an
     * earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none.
     */
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            int networkType = activeNetwork.getType();
            return networkType;
        } else {
            return -1;
        }
    }

    /**
     * serverTime is seconds since the epoch as text; "1700000000" is multiplied to milliseconds
     * and printed as "HH:mm dd.MM.yyyy" in the device time zone. Null or "" gives "", and
     * non-numeric text throws NumberFormatException.
     */
    public static String formatTimestamp(String serverTime) {
        String formattedDate = "";
        if (serverTime != null && !serverTime.equals("")) {
            Date dateStart = new Date(Long.valueOf(serverTime) * 1000);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
            formattedDate = sdf.format(dateStart);
        }
        return formattedDate;
    }

    /**
     * Formats seconds since the epoch as a 12-hour time, so 13:05 local time prints as "01:05"
     * followed by the locale's PM marker.
     */
    private static String formatTime12h(long timestamp) {

        long unix_seconds = timestamp;
        Date date = new Date(unix_seconds * 1000L);

        SimpleDateFormat jdf = new SimpleDateFormat("hh:mm a");
        String java_date = jdf.format(date);
        return java_date;
    }

    /**
     * Offers to open wireless settings. Cancel and back-press only dismiss the dialog, since their
     * listeners are empty.
     */
    private static void showWifiWarningDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.wap_warning);
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        context.startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    /**
     * Writes the text into the private internal file "dealer_key", replacing any earlier content.
     * The inner finally closes the stream even when the write fails.
     */
    private static void saveDealerKey(Context context, String mJsonResponse) {
        try {
            FileOutputStream fos = context.openFileOutput("dealer_key",
                    Context.MODE_PRIVATE);
            try {
                fos.write(mJsonResponse.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "dealer_key" back byte by byte, widening each byte to one char, so only single-byte
     * text round-trips exactly. A missing file or read error gives "".
     */
    private static String readDealerKey(Context context) {

        StringBuffer fileContent = new StringBuffer("");

        int ch;

        try {
            FileInputStream fis = context.openFileInput("dealer_key");
            try {
                while ((ch = fis.read()) != -1)
                    fileContent.append((char) ch);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return new String(fileContent.toString());
    }

    /**
     * Looks up the installed package "id.pelvetia.com" by its fixed name, not context's own
     * package, and returns its trimmed versionName.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo("id.pelvetia.com", 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName.trim();
    }

    /**
     * Version code of the fixed package "id.pelvetia.com", found by the same lookup as
     * getAppVersionName.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo("id.pelvetia.com", 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    /**
     * Device identifier from TelephonyManager; the platform requires phone-state permission for
     * this call.
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Guesses the MIME type from the path's extension, falling back to "application/epub+zip" when
     * the extension is unknown. It returns true if at least one activity would handle a VIEW
     * intent for that file.
     */
    public static boolean canOpenEpubFile(Context context, String path) {
        Intent epubReaderIntent = new Intent(Intent.ACTION_VIEW);

        Log.e("", "path " + path);

        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path))
                .toString());
        Log.e("", "extension " + extension);

        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Log.e("", "mimetype " + mimetype);

        if (mimetype == null) {
            mimetype = "application/epub+zip";
        }

        epubReaderIntent.setDataAndType(Uri.fromFile(new File(path)), mimetype);

        PackageManager packageManager = context.getPackageManager();
        List resList = packageManager.queryIntentActivities(epubReaderIntent, PackageManager.GET_INTENT_FILTERS);

        return resList.size() > 0;
    }

    /**
     * When mimetype is null, name is matched against the localized "downloaded" labels for books
     * and comics to choose the epub or comic type. Any other name leaves the type null in the
     * intent.
     */
    private static boolean canOpenFile(Context context, String name, String path, String mimetype) {

        Log.e("", "mimetype " + mimetype);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (mimetype == null) {
            if (name.equalsIgnoreCase(context.getResources().getString(R.string.books_downloaded))) {
                mimetype = "application/epub+zip";
            } else if (name.equalsIgnoreCase(context.getResources().getString(R.string.comics_downloaded))) {
                mimetype = "application/x-acv";
            }
        }

        intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);

        PackageManager packageManager = context.getPackageManager();
        List resList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        return resList.size() > 0;
    }

    /**
     * Same check as canOpenEpubFile, but an unknown extension falls back to "application/x-acv".
     */
    public static boolean canOpenComicFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Log.e("", "path " + path);

        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path))
                .toString());
        Log.e("", "extension " + extension);

        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Log.e("", "mimetype " + mimetype);

        if (mimetype == null) {
            mimetype = "application/x-acv";
        }

        intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);

        PackageManager packageManager = context.getPackageManager();
        List resList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        return resList.size() > 0;
    }

    /**
     * True when the fixed package "mobi.ComicReaderPlatform" is installed; a miss prints the stack
     * trace and returns false.
     */
    private static boolean isComicReaderInstalled(Context context) {
        boolean check = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getApplicationInfo("mobi.ComicReaderPlatform", 0);
            check = true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return check;
    }

    /**
     * Pairs each non-system package with its versionName, skipping apps labelled "appstorevn" in
     * any case; a package removed during the scan throws NameNotFoundException.
     */
    private static List<HomeActivity.KeyValue> getInstalledReaderApps(Context context) throws NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        List<HomeActivity.KeyValue> results = new ArrayList<HomeActivity.KeyValue>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
            String everestAppNameForUser = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!everestAppNameForUser.equalsIgnoreCase("appstorevn"))
                    results.add(new HomeActivity.KeyValue(packageInfo.applicationInfo.packageName, packageInfo.versionName));
            }
        }

        return results;
    }

    /**
     * Same JSON shape as getInstalledAppsJson, but only the "appstorevn" label is excluded, so the
     * other store apps are included.
     */
    public static String getInstalledAppsJsonFiltered(Context context) throws NameNotFoundException {
        String resultsToReturn = "";
        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
            String everestAppNameForUser = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();

            //don't put system app to json
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!everestAppNameForUser.equalsIgnoreCase("appstorevn"))
                    resultsToReturn += "\"" + packageInfo.applicationInfo.packageName
                            + "\":" + "\"" + packageInfo.versionName + "|" + packageInfo.versionCode + "\",";
            }
        }

        if (resultsToReturn.length() > 0) {
            StringBuilder sb = new StringBuilder(resultsToReturn.substring(0,
                    resultsToReturn.length() - 1));
            sb.insert(0, "{");
            sb.insert(resultsToReturn.length(), "}");

            resultsToReturn = sb.toString();
        }

        return resultsToReturn;
    }

    /**
     * Uniform value from 0 to 199 inclusive.
     */
    private static int randomInt200() {
        Random ran = new Random();
        return ran.nextInt(200);
    }

    /**
     * Text after the last "/"; a path with no slash is returned whole, since lastIndexOf gives -1
     * and the substring starts at 0.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * @param view     A child view in your layout to measure
     * @param expanded The expanded view
     * @return The measured height of the expanded view, or -1 if measuring fails
     */
    private static int measureViewHeight(View view, View expanded) {
        try {
            // getDeclaredMethod looks only at the runtime class itself, so a view that inherits
            // onMeasure without overriding it throws NoSuchMethodException and this returns -1.
            // The call measures at most the width of view with unbounded height.
            Method m = expanded.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(
                    expanded,
                    View.MeasureSpec.makeMeasureSpec(
                            view.getWidth(),
                            View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            return expanded.getMeasuredHeight();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Animates container between a collapsed height of dpFrom and the measured height of view.
     * dpFrom is converted to pixels with rounding, so 48 dp at density 2.0 gives 96.5 and then 96
     * px.
     */
    private static void animateViewHeight(Context context, View container, View view, float dpFrom) {

        final float scale = context.getResources().getDisplayMetrics().density;
        int pixelsFrom = (int) (dpFrom * scale + 0.5f);

        int heightStart = container.getHeight();
        // A container already shorter than the collapsed height is left alone.
        if (heightStart < pixelsFrom) {
            return;
        }

        int heightEnd = measureViewHeight(container, view);
        // A failed measurement (-1) or a short content height is raised to the collapsed height,
        // so the animation never goes below it.
        if (heightEnd < pixelsFrom) {
            heightEnd = pixelsFrom;
        }

        int heightTarget = 0;
        // A container taller than the collapsed height collapses to it. After the early return the
        // other branch is reached only when the height equals pixelsFrom, and then it expands to
        // the content height.
        if (container.getHeight() > pixelsFrom) {
            heightTarget = pixelsFrom;
        } else {
            heightTarget = heightEnd;
        }

        HeightAnimation scaleAnimation = new HeightAnimation(container, heightStart, heightTarget);

        container.startAnimation(scaleAnimation);

    }

    /**
     * Existence check through getPackageInfo; only NameNotFoundException turns the result false.
     * isAppInstalled does the same with a different flag.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean found = true;

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    /**
     * "%20" is turned into spaces before deleting. The deletion runs on an AsyncExecutor
     * background thread and posts FlagHolderAK to the default EventBus: true only if the file
     * existed and was deleted, false otherwise.
     */
    public static void deleteFile(String path) {
        final String cleanPath = path.replace("%20", " ");
        System.err.println("delete file: " + path);
        AsyncExecutor
                .create()
                .execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        boolean success = false;
                        File currentFile = new File(cleanPath);
                        if (currentFile.exists()) {
                            boolean d = currentFile.delete();
                            if (d) {
                                success = true;
                            }
                        }

                        EventBus.getDefault().post(new HomeDataHolders.FlagHolderAK(success));
                    }
                });
    }

    /**
     * Opens the raw resource R.raw.pelvetia; the caller must close the returned stream.
     */
    private static InputStream openRawConfig(Context context) {
        return context.getResources().openRawResource(R.raw.pelvetia);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
