/*
 * Robolectric tests for work done without a screen: services started by HomeActivity, GCM
 * registration and pushes handled by GCMIntentService, package added and removed broadcasts, and
 * the update check. Every test starts TestServer and stores "vn" as the country. Helpers fake GCM
 * broadcasts and install fake packages in the shadow PackageManager. They also read posted
 * notifications by id, query the download provider, and POST straight to the local server to check
 * what state it holds. NotificationService is created only by startNotificationService, and
 * tearDown destroys it.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralbetec.asdk.commons.AccessTokenUtil;

import id.pelvetia.com.background.PackageEventReceiver;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadContract;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.model.GiftSetting;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that run without a screen. The start-up services, GCM registration and push
 * messages, the install notification and the daily update check, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * Loopback address of the local test server. post appends a path such as "user/login" to it.
	 */
	private static final String BASE = "http://127.0.0.1:" + TestServer.PORT + "/";
	private Application app;
	/**
	 * Stays null unless startNotificationService ran, which is what tearDown checks for.
	 */
	private ServiceController<NotificationService> notificationService;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// Push and update notifications are shown for Vietnam only; HomeActivity writes the SIM's country here.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
	}

	@After
	public void tearDown() {
		if (notificationService != null) {
			notificationService.destroy();
		}
	}

	@Test
	public void startRunsServicesAndGcmRegistrationReachesServer() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// started() removes intents from the started-service queue up to its match. So these two
		// checks must follow the order in which the services are started, or the earlier match
		// would discard the later one.
		assertNotNull("NotificationService started", started(NotificationService.class));
		startNotificationService();
		assertNotNull("DownloadService started", started(DownloadService.class));
		// The activity is torn down before the GCM part, so only the registration broadcast drives
		// what follows.
		home.pause().stop().destroy();

		// GCM answers the registration HomeActivity asked for.
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.putExtra("registration_id", "test-registration-id");
		fromGcm(registration);
		// The server knows the id once unregistering it is answered "unregistered".
		assertTrue("id registered", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return post("device/unregister", "reg_id=test-registration-id").contains("\"unregistered\"");
			}
		}, 10000));
	}

	@Test
	public void pushMessageShowsNotificationLeadingToItem() throws Exception {
		startNotificationService();
		fromGcm(push("Notes Plus 1.2 is out", "News", "android", "notes-plus"));
		assertTrue("push notification", Screens.await(posted(303), 10000));
		// Sending the content intent makes the shadow record the activity start, which
		// getNextStartedActivity then returns.
		notification(303).contentIntent.send();
		Intent target = shadowOf(app).getNextStartedActivity();
		assertEquals(ItemBrokerActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("notes-plus", target.getStringExtra("application_id"));
		assertEquals("apps", target.getStringExtra("_store_"));
		assertEquals("push", target.getStringExtra("_key_referer"));
	}

	@Test
	public void pushOfPlainTextOrRemoteInstall() {
		startNotificationService();
		// Plain text goes to NotificationMessageActivity.
		fromGcm(push("Welcome to the store", "Hello", "", ""));
		assertTrue(Screens.await(posted(303), 10000));
		// getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
		Intent intent = shadowOf(notification(303).contentIntent).getSavedIntent();
		assertEquals(NotificationMessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Welcome to the store", intent.getStringExtra("msg"));

		// OTAINSTALL fetches that version's link and queues it.
		fromGcm(push("", NotificationService.OTA_INSTALL, "", "notes-plus/x/100"));
		// Passes once a download row's uri ends in "/notes-plus-100.apk", the file the test
		// expects for content id "notes-plus/x/100".
		assertTrue("remote install queued", Screens.await(queued("notes-plus-100.apk"), 10000));
	}

	@Test
	public void installShowsNotificationAndClaimsGift() throws Exception {
		String pkg = "id.example.musicbox";
		// versionCode 41 gives versionName "1.41" in installPackage.
		installPackage(pkg, "Music Box", 41);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// A gift box waits for this package (os_metadata), and demo is signed in as LoginActivity leaves it.
		GiftSetting gift = new GiftSetting();
		gift.setName(pkg);
		gift.setSlug("music-box");
		gift.setAppName("Music Box");
		gift.setPicture("");
		new DatabaseHelper2(app).insertPackageIfAbsent(gift);
		signInDemo();
		startNotificationService();

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		// Idling the main looper delivers the broadcast to receivers registered at runtime before
		// the manual delivery below.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric matches the manifest's receivers by action only, so the "package:" intent is
		// handed to the manifest's PackageEventReceiver here.
		boolean declared = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Each matching receiver gets the intent through a direct onReceive call. declared
			// shows that at least one exists.
			if (wrapper.broadcastReceiver instanceof PackageEventReceiver && wrapper.intentFilter.matchAction(added.getAction())) {
				wrapper.broadcastReceiver.onReceive(app, added);
				declared = true;
			}
		}
		assertTrue("PackageEventReceiver in the manifest", declared);

		// The install notification is looked up under the package name's hashCode as its id.
		Notification installed = notification(pkg.hashCode());
		assertEquals("Music Box", String.valueOf(installed.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(app.getString(R.string.install_success), String.valueOf(installed.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(main, shadowOf(installed.contentIntent).getSavedIntent().getComponent());
		assertTrue("InstalledApps row", new DatabaseHelper2(app).isInstalledApp(pkg));
		// The gift is confirmed with the server and recorded as received (system_metadata).
		assertTrue("gift recorded", Screens.await(new Screens.Condition() {
			public boolean holds() {
				GiftSetting received = new DatabaseHelper2(app).getSettingBySlug("music-box");
				return received != null && received.getReceived() == 1;
			}
		}, 10000));
		// The offer to share the gift, whether the server handled "success" or "check" first.
		assertTrue("share offer", Screens.await(posted(1), 10000));
		assertEquals(PostFacebookActivity.class.getName(), shadowOf(notification(1).contentIntent).getSavedIntent().getComponent().getClassName());
		// Facebook cannot be reached: the post fails, its dialog closes and the failure is shown.
		final PostFacebookActivity share = Robolectric.buildActivity(PostFacebookActivity.class,
				shadowOf(notification(1).contentIntent).getSavedIntent()).setup().get();
		share.findViewById(R.id.btn_post).performClick();
		assertTrue("post ended", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return share.isFinishing();
			}
		}, 10000));
		// ShadowToast returns the text of the most recent toast, which must be the share failure
		// message.
		assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingAnAppWhoseGiftWaitsDropsTheGiftAndTellsTheServer() throws Exception {
		String pkg = "id.example.farmdays";
		GiftSetting gift = new GiftSetting();
		gift.setName(pkg);
		gift.setSlug("farm-days");
		new DatabaseHelper2(app).insertPackageIfAbsent(gift);
		final String token = signInDemo();
		// The gift is confirmed on the server first, so the "cancel" sent on removal has state to
		// reset.
		post("giftbox/action", "token=" + token + "&slug=farm-days&action=confirm");
		startNotificationService();

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		// The removal broadcast deletes the waiting gift's row from the local database.
		assertNull(new DatabaseHelper2(app).getPackageSetting(pkg));
		// "cancel" starts the gift box afresh on the server: its shared state is gone.
		assertTrue("cancelled", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return post("giftbox/action", "token=" + token + "&slug=farm-days&action=check").contains("\"used\":0");
			}
		}, 10000));
	}

	/** Signs demo in as LoginActivity leaves it. */
	private String signInDemo() throws Exception {
		// The login answer is parsed as JSON, and the token is read from data.access_token.
		String token = new JSONObject(post("user/login", "username=demo&password=demo123"))
				.getJSONObject("data").getString("access_token");
		// The sign-in is written to the preferences, the application object and AccessTokenUtil,
		// so code reading any of them sees the user as signed in.
		app.getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE).edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) app).setAccessToken(token);
		((AppStoreVnApplication) app).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(app).saveAccessTokenStr(token);
		return token;
	}

	@Test
	public void updateCheckNotifiesAboutNewerVersion() throws Exception {
		// The SIM country is set to "vn" as well, because the shadow TelephonyManager is what
		// HomeActivity reads the country from.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
		// Version 11 of Notes Plus is installed so the server's catalogue can offer a newer one.
		installPackage("id.example.notesplus", "Notes Plus", 11);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Let the pager lay out its pages, FeaturedFragment among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// This wait is longer (15000) than the others, since the check runs only after the home's
		// pages are built.
		assertTrue("update notification", Screens.await(posted(150), 15000));
		Notification update = notification(150);
		assertEquals("Notes Plus", String.valueOf(update.extras.getCharSequence(Notification.EXTRA_TEXT)));
		update.contentIntent.send();
		Intent target = shadowOf(app).getNextStartedActivity();
		assertEquals(AppManageActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("apps", target.getStringExtra("_store_"));
		home.pause().stop().destroy();
	}

	/**
	 * Each getNextStartedService call removes the intent it returns, so intents before the match
	 * are lost. Returns null once the queue is empty.
	 */
	private Intent started(Class<?> service) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private void startNotificationService() {
		// Only create() is called, which is enough for the service to set up its receivers.
		notificationService = Robolectric.buildService(NotificationService.class).create();
	}

	/** As the GCM service does: a broadcast to the app's GCMBroadcastReceiver, which starts GCMIntentService. */
	private void fromGcm(Intent intent) {
		// GCM broadcasts carry the app's package name as a category, which the receiver's filter
		// is expected to match.
		intent.addCategory(app.getPackageName());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the receiver's startService instead of running it. The service is
		// therefore built from that recorded intent, and onStartCommand is called by hand.
		Robolectric.buildService(GCMIntentService.class, started(GCMIntentService.class)).create().startCommand(0, 1);
	}

	/**
	 * Fills the extras a GCM push message carries; link_url is always empty in these tests.
	 */
	private static Intent push(String message, String title, String store, String contentId) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", message);
		push.putExtra("title", title);
		push.putExtra("link_url", "");
		push.putExtra("store", store);
		push.putExtra("content_id", contentId);
		return push;
	}

	private void installPackage(String pkg, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1." + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// The shadow PackageManager keeps the PackageInfo, so lookups by name and version code
		// find this package.
		shadowOf(app.getPackageManager()).installPackage(info);
		// An 8 by 8 bitmap serves as both the badged and unbadged icon, so code that loads app
		// icons gets a drawable.
		BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, icon);
	}

	private Notification notification(int id) {
		// Returns null while no notification with that id has been posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private Screens.Condition posted(final int id) {
		return new Screens.Condition() {
			public boolean holds() {
				return notification(id) != null;
			}
		};
	}

	private Screens.Condition queued(final String file) {
		return new Screens.Condition() {
			public boolean holds() {
				// LIKE "%/" plus the file name matches any download uri ending in that file,
				// whatever its host and path.
				Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "uri LIKE ?",
						new String[] { "%/" + file }, null);
				try {
					return c.getCount() > 0;
				} finally {
					// The cursor is closed in finally, because the condition is polled many times.
					c.close();
				}
			}
		};
	}

	/**
	 * Sends the body by POST and returns the whole answer as text. Any failure, including an HTTP
	 * error status that makes getInputStream throw, comes back wrapped in a RuntimeException.
	 */
	private static String post(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			// The "\A" delimiter makes the whole stream one token. An empty answer has no token,
			// so "" is returned.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String answer = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return answer;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
