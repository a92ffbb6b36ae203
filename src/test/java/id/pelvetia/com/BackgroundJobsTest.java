package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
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

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.background.PackageEventReceiver;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadContract;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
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
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.StoreServer;

/**
 * Issue 14: the jobs that run without a screen. NotificationService, the GCM intents, the package
 * receivers and the daily update check, against the local server. The update check opens the
 * home screen and runs last (its fragments stay on the bus).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundJobsTest {
	private static final String BASE = "http://127.0.0.1:18080/";
	private StoreServer server;
	private Application app;
	private ServiceController<NotificationService> notificationService;

	@Before
	public void setUp() throws Exception {
		server = StoreServer.start(18080);
		app = RuntimeEnvironment.getApplication();
		// The push and update notifications are shown for Vietnam only.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
	}

	@After
	public void tearDown() {
		if (notificationService != null) {
			notificationService.destroy();
		}
		server.stop();
	}

	@Test
	public void attachedAppAndDeletedMessage() {
		startNotificationService();
		EventBus.getDefault().post(new HomeDataHolders.AttachRequestHolder("notes-plus"));
		assertTrue("attached app queued", Screens.await(queued("notes-plus-101.apk"), 10000));

		EventBus.getDefault().post(new HomeDataHolders.FlagHolderAK(true));
		assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callbackReceiverDeclared() {
		boolean declared = false;
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent("id.pelvetia.com.oauth2.Callback"))) {
			declared |= receiver instanceof BackgroundTasks.CallbackReceiver;
		}
		assertTrue("CallbackReceiver in the manifest", declared);
	}

	@Test
	public void installShowsNotificationAndRecordsApp() throws Exception {
		String pkg = "id.example.musicbox";
		installPackage(pkg, "Music Box", 41);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// A gift box waits for this package (os_metadata), and a user is signed in.
		GiftSetting gift = new GiftSetting();
		gift.setName(pkg);
		gift.setSlug("music-box");
		gift.setAppName("Music Box");
		gift.setPicture("");
		gift.setDays(0);
		new DatabaseHelper2(app).insertPackageIfAbsent(gift);
		String token = new JSONObject(post("user/login", "username=demo&password=demo123"))
				.getJSONObject("data").getString("access_token");
		((AppStoreVnApplication) app).setAccessToken(token);
		startNotificationService();

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric registers the manifest's receivers by action only, so a "package:" intent
		// does not match them: it is handed to the manifest's PackageEventReceiver here.
		boolean declared = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof PackageEventReceiver && wrapper.intentFilter.matchAction(added.getAction())) {
				wrapper.broadcastReceiver.onReceive(app, added);
				declared = true;
			}
		}
		assertTrue("PackageEventReceiver in the manifest", declared);

		Notification installed = notification("Music Box".length());
		assertNotNull("install-success notification", installed);
		assertEquals("Music Box", String.valueOf(installed.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(app.getString(R.string.install_success),
				String.valueOf(installed.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(main, shadowOf(installed.contentIntent).getSavedIntent().getComponent());
		assertTrue("InstalledApps row", new DatabaseHelper2(app).isInstalledApp(pkg));
		// The gift is confirmed with the server and recorded as received (system_metadata).
		assertTrue("gift recorded", Screens.await(new Screens.Condition() {
			public boolean holds() {
				GiftSetting received = new DatabaseHelper2(app).getSettingBySlug("music-box");
				return received != null && received.getReceived() == 1;
			}
		}, 10000));
	}

	@Test
	public void notificationServiceStartsDownloadService() {
		startNotificationService();
		assertTrue("DownloadService started", started(DownloadService.class));
	}

	@Test
	public void pushMessageShowsNotification() {
		startNotificationService();
		deliverPush("Notes Plus 1.2 is out", "News", "", "android", "notes-plus");
		assertTrue("push notification", Screens.await(posted(303), 10000));
		Intent target = shadowOf(notification(303).contentIntent).getSavedIntent();
		assertEquals(ItemBrokerActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("notes-plus", target.getStringExtra("application_id"));
		assertEquals("apps", target.getStringExtra("_store_"));
		assertEquals("push", target.getStringExtra("_key_referer"));

		// A second push for another item leads to that item.
		deliverPush("Weather Now is free today", "News", "", "android", "weather-now");
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return "weather-now".equals(shadowOf(notification(303).contentIntent).getSavedIntent()
						.getStringExtra("application_id"));
			}
		}, 10000));

		// Plain text goes to NotificationMessageActivity.
		deliverPush("Welcome to the store", "Hello", "", "", "");
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				Intent intent = shadowOf(notification(303).contentIntent).getSavedIntent();
				return intent.getComponent() != null
						&& NotificationMessageActivity.class.getName().equals(intent.getComponent().getClassName());
			}
		}, 10000));
		assertEquals("Welcome to the store", shadowOf(notification(303).contentIntent).getSavedIntent().getStringExtra("msg"));

		// OTAINSTALL fetches the version's link and queues it.
		deliverPush("", NotificationService.OTA_INSTALL, "", "", "notes-plus/x/100");
		assertTrue("remote install queued", Screens.await(queued("notes-plus-100.apk"), 10000));
	}

	@Test
	public void registrationReachesServer() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.putExtra("registration_id", "test-registration-id");
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// The server knows the id once unregistering it is answered "unregistered".
		assertTrue("id registered", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return post("device/unregister", "reg_id=test-registration-id").contains("\"unregistered\"");
			}
		}, 10000));
	}

	@Test
	public void updateCheckNotifiesAboutNewerVersion() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
		installPackage("id.example.notesplus", "Notes Plus", 11);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue("NotificationService started", started(NotificationService.class));
		// Let the pager lay out its pages, FeaturedFragment among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("update notification", Screens.await(posted(150), 15000));
		Notification update = notification(150);
		assertEquals("Notes Plus", String.valueOf(update.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent target = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals(AppManageActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("apps", target.getStringExtra("_store_"));
		home.pause().stop().destroy();
	}

	private boolean started(Class<?> service) {
		boolean started = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			started |= next.getComponent() != null && service.getName().equals(next.getComponent().getClassName());
		}
		return started;
	}

	private void startNotificationService() {
		notificationService = Robolectric.buildService(NotificationService.class).create();
	}

	/** As GCMBroadcastReceiver does: the RECEIVE intent goes to GCMIntentService. */
	private void deliverPush(String message, String title, String link, String store, String contentId) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", message);
		push.putExtra("title", title);
		push.putExtra("link_url", link);
		push.putExtra("store", store);
		push.putExtra("content_id", contentId);
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
	}

	private void installPackage(String pkg, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1." + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, icon);
	}

	private Notification notification(int id) {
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
				Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "uri LIKE ?",
						new String[] { "%/" + file }, null);
				try {
					return c.getCount() > 0;
				} finally {
					c.close();
				}
			}
		};
	}

	private static String post(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String answer = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return answer;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
