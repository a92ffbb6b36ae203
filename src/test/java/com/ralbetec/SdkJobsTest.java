/*
 * Runs the payment SDK and the offer wall end to end under Robolectric against the local test
 * server. Each SDK call that opens the SDK's browser screen is picked up by browser(). browse()
 * then plays the page as a browser would, using http() to fetch the page, post the sign-in form
 * and read the redirect, which it hands to the screen's WebViewClient. The SDK token lives in
 * AccessTokenUtil's shared store across these steps, so sign-in must complete before calls that
 * need it. Balance events from the event bus are counted in the balances field, but only while the
 * test is registered on the bus.
 */
package com.ralbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.ralbetec.ads.OfferWallActivity;
import com.ralbetec.ads.model.OfferItem;
import com.ralbetec.ads.sdk.RalbetecAds;
import com.ralbetec.asdk.callback.CheckItemBoughtCallback;
import com.ralbetec.asdk.callback.GetBoughtItemListCallback;
import com.ralbetec.asdk.callback.RalbetecReceiver;
import com.ralbetec.asdk.callback.TransactionStatusCallback;
import com.ralbetec.asdk.callback.UserInfoCallback;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.inapp.InAppCardActivity;
import com.ralbetec.asdk.inapp.InappAPI;
import com.ralbetec.asdk.items.BoughtItemList;
import com.ralbetec.asdk.items.IsItemBought;
import com.ralbetec.asdk.items.ItemAPI;
import com.ralbetec.asdk.model.ItemTransactionInfo;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import com.ralbetec.asdk.model.TransactionInfo;
import com.ralbetec.asdk.model.TransactionResult;
import com.ralbetec.asdk.topup.TopupAPI;
import com.ralbetec.asdk.topup.browser.BrowserActivity;
import com.ralbetec.asdk.user.RalbetecUser;
import com.ralbetec.asdk.user.UserAPI;

import id.pelvetia.com.AppStoreVnApplication;
import id.pelvetia.com.DetailsActivity;
import id.pelvetia.com.TopupResultReceiver;
import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.Screens;
import id.pelvetia.com.TestServer;
import id.pelvetia.com.event.HomeDataHolders;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SdkStandIn;

/**
 * The payment SDK (com.ralbetec.asdk) and the offer wall (com.ralbetec.ads)
 * against the SDK stand-in of the local server. The SDK's browser screen is driven as a browser
 * would: the page it loads is fetched, its login form posted, and the redirect handed to its
 * WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	/**
	 * Root of the local server's address, ending in a slash, so a path read from a form's action
	 * can be appended directly.
	 */
	private static final String BASE = "http://127.0.0.1:" + TestServer.PORT + "/";
	private Application app;
	/**
	 * Raised by onEvent for each user-info holder posted while this test is registered on the bus.
	 * Tests set it to 0 and wait for it to rise above 0.
	 */
	private int balances;

	@Before
	public void setUp() throws Exception {
		// Every flow here talks to this server over HTTP, so it is started before each test.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void topupFromDetailsComesBackRefused() throws Exception {
		// A fresh account on each run has no TYM, so the purchase below always falls through to
		// the top-up path.
		logInToStore();
		// SIM country as HomeActivity's start-up writes it: the item screens open for Vietnam.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
		Intent broker = new Intent(app, ItemBrokerActivity.class).putExtra("application_id", "photo-studio-pro")
				.putExtra("_store_", "apps");
		// Registered before the details screen opens, so that the user-info event the screen posts
		// on opening is counted.
		EventBus.getDefault().register(this);
		// Another screen lives below, with its own receiver, as the home does.
		Activity below = Robolectric.buildActivity(Activity.class).setup().pause().get();
		// The receiver is bound to the lower screen's own context, so the top-up receivers can
		// later be told apart by context.
		below.registerReceiver(new TopupResultReceiver(below), TopupResultReceiver.filter());
		ActivityController<ItemBrokerActivity> brokerScreen = Robolectric.buildActivity(ItemBrokerActivity.class, broker).setup();
		final Activity brokerActivity = brokerScreen.get();
		// Waits up to 10 seconds for the broker to start DetailsActivity. The check only peeks, so
		// the intent stays queued for getNextStartedActivity below.
		assertTrue("details opened", Screens.await(startedActivity(brokerActivity, DetailsActivity.class), 10000));
		// The broker is paused, as it would be when the details screen covers it.
		brokerScreen.pause();
		ActivityController<DetailsActivity> detailsScreen = Robolectric.buildActivity(DetailsActivity.class,
				shadowOf(brokerActivity).getNextStartedActivity()).setup();
		DetailsActivity details = detailsScreen.get();
		// Both top-up receivers are registered at once, listed in registration order with the
		// lower screen's first.
		assertEquals("the details screen's receiver beside the other one",
				Arrays.asList(below.getBaseContext(), details.getBaseContext()), topupReceivers());
		assertTrue("balances", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return balances > 0;
			}
		}, 10000));
		// Unregistered here so that later events do not move the count while the top-up runs.
		EventBus.getDefault().unregister(this);

		// no SDK token yet: the top-up clears the saved one and asks for the SDK sign-in first
		askTopup(details);
		// With no SDK token, the first top-up opens the SDK sign-in page. The page is kept so the
		// test can sign in on it later.
		BrowserActivity signInPage = browser(details);
		// back from that page, the screen still gets the signed-in user's balances
		balances = 0;
		EventBus.getDefault().register(this);
		// Pausing and resuming makes the screen ask for the balances again. Resetting the counter
		// to 0 beforehand lets the wait detect that fresh answer.
		detailsScreen.pause().resume();
		assertTrue("balances after the top-up attempt", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return balances > 0;
			}
		}, 10000));
		EventBus.getDefault().unregister(this);
		// Signing in only after the round trip shows that the token now saved comes from this
		// page.
		signIn(signInPage);

		askTopup(details);
		BrowserActivity topup = browser(details);
		// Now that a token is saved, the second top-up goes straight to the payment page, which
		// its URL path shows.
		assertTrue(lastUrl(topup).contains("pay/payment?"));
		// The toast count is taken before paying, so that exactly one new toast can be checked
		// afterwards.
		int toasts = ShadowToast.shownToastCount();
		// No form is posted: the payment page's redirect goes straight back to the SDK screen,
		// carrying the server's refusal.
		browse(topup, null);
		assertTrue("refusal toast", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("declined");
			}
		}, 10000));
		// Half a second more lets any second handling of the result show up as an extra toast.
		Screens.settle(500);
		// handled once, by the details screen that started it
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Destroying the details screen removes its receiver, leaving only the lower screen's.
		detailsScreen.pause().stop().destroy();
		assertEquals(Arrays.asList(below.getBaseContext()), topupReceivers());
	}

	@Test
	public void sdkLoginAndUserInfo() throws Exception {
		// A plain activity plays the app that calls the SDK.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		String token = sdkLogin(caller);
		// One-element arrays let the anonymous callbacks hand their results to the test thread,
		// which polls them.
		final RalbetecUser[] user = new RalbetecUser[1];
		UserAPI.getInstance().setContext(caller).getUserInfo(token, new UserInfoCallback() {
			public void onGetUserInfoSuccess(RalbetecUser info) {
				user[0] = info;
			}

			public void onGetUserInfoError(int errorCode) {
			}
		});
		assertTrue("user info", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return user[0] != null;
			}
		}, 10000));
		// These are the values the server holds for the demo account.
		assertEquals("demo", user[0].getUserName());
		assertEquals(4, user[0].getTym());

		// the bought items the server holds for the user (a test purchase here), and the bought check
		SdkStandIn.addBoughtItem("demo", 7, "Gold pack", 10);
		final BoughtItemList[] bought = new BoughtItemList[1];
		ItemAPI.getInstance().setContext(caller).getBoughtItemList(token, 0, 1, null, new GetBoughtItemListCallback() {
			public void onGetBoughtItemListSuccess(BoughtItemList list) {
				bought[0] = list;
			}

			public void onGetBoughtItemListError(int errorCode, String errorMessage) {
			}
		});
		final IsItemBought[] check = new IsItemBought[1];
		ItemAPI.getInstance().setContext(caller).isItemBought(token, 7, new CheckItemBoughtCallback() {
			public void onCheckItemBoughtSuccess(IsItemBought info) {
				check[0] = info;
			}

			public void onCheckItemBoughtError(int errorCode, String errorMessage) {
			}
		});
		// Both requests are in flight together, so the wait ends only when each callback has
		// filled its slot.
		assertTrue("bought items", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return bought[0] != null && check[0] != null;
			}
		}, 10000));
		assertEquals("Gold pack", bought[0].getBoughtItemList().get(0).getName());
		assertTrue(check[0].isBought());
	}

	@Test
	public void sdkRules() throws Exception {
		// an expired SDK token is dropped and the top-up asks for the sign-in again
		String past = String.valueOf(System.currentTimeMillis() / 1000 - 60);
		AccessTokenUtil.getInstance().init(app).saveAccessToken(new RalbetecAccessToken("old", "old-refresh", past, ""));
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// With only an expired token, the top-up opens the OAuth request-token page and empties
		// the saved token.
		TopupAPI.getInstance().setContext(caller).topupTYM(Arrays.asList("user.info"), "");
		assertTrue(lastUrl(browser(caller)).contains("id/oauth/request_token?"));
		assertEquals("", AccessTokenUtil.getInstance().init(app).getSavedAccessToken());

		// the card screen refuses blank fields before anything is sent
		InAppCardActivity card = Robolectric.buildActivity(InAppCardActivity.class, new Intent(app, InAppCardActivity.class))
				.setup().get();
		EditText serial = (EditText) card.findViewById(com.ralbetec.asdk.R.id.edit_serial);
		// The serial is spaces only, so the empty check must trim before testing.
		serial.setText("   ");
		((EditText) card.findViewById(com.ralbetec.asdk.R.id.edit_code)).setText("98765432101");
		card.findViewById(com.ralbetec.asdk.R.id.btn_confirm).performClick();
		// No confirmation dialog was opened, so the blank serial stopped the flow before anything
		// reached the server.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.appotasdk_validator_empty), String.valueOf(serial.getError()));
	}

	@Test
	public void everyPaymentIsRefused() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		String token = sdkLogin(caller);
		// One receiver takes both the buy-item and the list-item results, so its refusal count
		// covers both flows at the end of the test.
		final CallerReceiver receiver = new CallerReceiver();
		IntentFilter results = new IntentFilter("buyitem");
		results.addAction("listitem");
		caller.registerReceiver(receiver, results);

		// Each payment method ends in a toast. assertRefused therefore waits for the running total
		// of toasts to reach 1, 2, 3 and then 4, and checks the latest one's text each time.
		InappAPI.getInstance().setContext(caller).inAppSMS(10000);
		assertRefused(1, "declined");
		InappAPI.getInstance().setContext(caller).inAppBank(50000, null, "user-1", null);
		assertRefused(2, "declined");
		InappAPI.getInstance().setContext(caller).inAppPaypal(2.5, null, "user-1", null);
		assertRefused(3, "Error code:2");
		InappAPI.getInstance().setContext(caller).inAppCard(null, "user-1", null, 0);
		// inAppCard only starts the card screen. The charge is sent once its fields are filled,
		// confirm is clicked and the dialog's OK is pressed.
		Intent cardIntent = shadowOf(caller).getNextStartedActivity();
		InAppCardActivity card = Robolectric.buildActivity(InAppCardActivity.class, cardIntent).setup().get();
		((EditText) card.findViewById(com.ralbetec.asdk.R.id.edit_serial)).setText("12345678901");
		((EditText) card.findViewById(com.ralbetec.asdk.R.id.edit_code)).setText("98765432101");
		card.findViewById(com.ralbetec.asdk.R.id.btn_confirm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertRefused(4, "declined");
		// A refused charge leaves the card screen open for another try.
		assertFalse("card screen stays", card.isFinishing());

		final String[] status = new String[1];
		// For any transaction id the server answers that the transaction is not paid, and that
		// answer arrives through onTransactionError.
		InappAPI.getInstance().setContext(caller).checkTransactionStatus("any", new TransactionStatusCallback() {
			public void onTransactionSuccess(TransactionResult result) {
				status[0] = "paid";
			}

			public void onTransactionError(int errorCode, String errorMessage) {
				status[0] = errorMessage;
			}
		});
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return status[0] != null;
			}
		}, 10000));
		assertEquals("The transaction is not paid", status[0]);

		// the item page (filter "1|1|null", sent encoded) and an item purchase: both results reach the receiver
		ItemAPI.getInstance().setContext(caller).getItemList(token, Arrays.asList("user.info"), 1, 1, null);
		// Each SDK call opens its own browser screen. browse follows that screen's redirect back
		// without posting any form.
		browse(browser(caller), null);
		ItemAPI.getInstance().setContext(caller).buyItem(token, Arrays.asList("user.info"), 7);
		browse(browser(caller), null);
		assertTrue("item page and purchase refused", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Both refusals arrive through onBuyItemFail. The purchase comes last, so result
				// holds its string with code 2.
				return receiver.refusals == 2 && "buy fail 2".equals(receiver.result);
			}
		}, 10000));
	}

	@Test
	public void offerWallListsConfirmsAndRewards() throws Exception {
		// A new device id on every run, taken from System.nanoTime, so no two runs share one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
		final int[] reward = new int[1];
		// Each broadcast overwrites the slot, so the slot holds only the last reward received.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				reward[0] = intent.getIntExtra("reward", 0);
			}
		}, new IntentFilter("com.ralbetec.ads.receive"));
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		RalbetecAds.getInstance().init(caller).getOfferWall("user-1", null);
		ActivityController<OfferWallActivity> wall = Robolectric.buildActivity(OfferWallActivity.class,
				shadowOf(caller).getNextStartedActivityForResult().intent).setup();
		final ListView list = (ListView) wall.get().findViewById(com.ralbetec.ads.R.id.list_offer);
		assertTrue("offers listed", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The server lists two offers.
				return list.getAdapter().getCount() == 2;
			}
		}, 10000));
		assertTrue(Screens.shows(wall.get(), "Word Puzzle"));

		// both offers are tapped (the browser opens their install links) and installed
		for (int i = 0; i < 2; i++) {
			// Tapping a row opens a VIEW intent. The server redirects its link to a market URL for
			// a package under com.example.
			list.performItemClick(null, i, i);
			Intent view = shadowOf(wall.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(http(view.getDataString(), null, true).startsWith("market://details?id=com.example."));
			PackageInfo installed = new PackageInfo();
			installed.packageName = ((OfferItem) list.getItemAtPosition(i)).getPackageName();
			// Registering the offer's package with the shadow package manager makes it count as
			// installed.
			shadowOf(app.getPackageManager()).installPackage(installed);
		}
		// Resuming the wall lets it find the installs and broadcast the rewards.
		wall.pause().resume();
		assertTrue("both rewards broadcast", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The slot keeps only the last broadcast, so this needs one broadcast carrying 8,
				// the sum of the two rewards 5 and 3.
				return reward[0] == 5 + 3;
			}
		}, 10000));

		// On a second resume no offers are left, and the wall says so in a toast.
		wall.pause().resume();
		assertTrue("empty wall", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return "No offers right now.".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	/** The user's balances, which the details screen asks for when it opens and reads when buying. */
	public void onEvent(HomeDataHolders.UserInfoHolder holder) {
		// Only counts the events; the holder's content is never read.
		balances++;
	}

	/** Clicks the paid version of the item; the new account's balance is too low, and the dialog's OK starts the top-up. */
	private void askTopup(DetailsActivity details) {
		details.findViewById(R.id.btn_get).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser's rows sit in the popup's items group, and the first row is the paid choice.
		ViewGroup rows = (ViewGroup) chooser.findViewById(com.selraro.android.lib.newpopupmenu.R.id.items);
		rows.getChildAt(0).performClick();
		// The balance check is asynchronous, so the test waits for a showing alert dialog before
		// it reads the dialog's message.
		assertTrue("lack of TYM", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		assertEquals(app.getString(R.string.lack_of_tym), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The SDK sign-in as a caller starts it, its receiver taking the "login" result. */
	private String sdkLogin(Activity caller) throws Exception {
		// Registered before login starts, so that the "login" result has a receiver when the
		// sign-in ends.
		caller.registerReceiver(new CallerReceiver(), new IntentFilter("login"));
		UserAPI.getInstance().setContext(caller).login(Arrays.asList("user.info", "user.email"));
		return signIn(browser(caller));
	}

	/** Signs in on the SDK's sign-in page; the receiver of the screen that asked keeps the SDK token. */
	private String signIn(BrowserActivity page) throws Exception {
		// The demo account's credentials; browse adds the page's hidden fields to them.
		browse(page, "username=demo&password=demo123");
		assertTrue("SDK token saved", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// checkLogin turns true once the token from the redirect has been saved.
				return AccessTokenUtil.getInstance().init(app).checkLogin();
			}
		}, 10000));
		return AccessTokenUtil.getInstance().init(app).getSavedAccessToken();
	}

	/**
	 * toasts is a running total for the whole test, so callers pass 1, 2, 3 and so on in the order
	 * of their calls.
	 */
	private static void assertRefused(final int toasts, String text) {
		assertTrue("refused", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return ShadowToast.shownToastCount() >= toasts;
			}
		}, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(text));
	}

	/** A caller's receiver, registered on the caller's screen for the results it wants. */
	static class CallerReceiver extends RalbetecReceiver {
		/**
		 * Holds only the latest outcome; each callback overwrites it.
		 */
		String result;
		/**
		 * Counts onBuyItemFail calls and nothing else.
		 */
		int refusals;

		public void onInAppTransactionSuccess(TransactionResult info) {
			result = "paid";
		}

		public void onInAppTransactionFail(int errorCode, String errorMessage) {
			result = "in-app fail " + errorCode;
		}

		public void onBuyItemSuccess(ItemTransactionInfo info, String errorMessage) {
			result = "bought";
		}

		public void onBuyItemFail(int errorCode, String errorMessage) {
			result = "buy fail " + errorCode;
			refusals++;
		}

		public void onTopupTYMSuccess(TransactionInfo info) {
			result = "topped up";
		}

		public void onTopupTYMFail(int errorCode, String errorMessage) {
			result = "top-up fail " + errorCode;
		}
	}

	private BrowserActivity browser(Activity from) {
		// Settles first, then takes the next started intent off the queue. Each call therefore
		// consumes one started screen, and it fails if that screen is not the SDK browser.
		Screens.settle(0);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("browser opened", intent);
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	private static String lastUrl(BrowserActivity browser) {
		// The last URL the screen's WebView was asked to load, as its shadow records it.
		return shadowOf((WebView) browser.findViewById(com.ralbetec.asdk.R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * What the WebView would do: loads the page, posts the sign-in form when given, and hands the
	 * redirect to the screen's WebViewClient.
	 */
	private static void browse(BrowserActivity browser, String signIn) throws Exception {
		WebView webView = (WebView) browser.findViewById(com.ralbetec.asdk.R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		String form = null;
		if (signIn != null) {
			// Fetches the sign-in page so that its hidden fields can be read.
			String page = http(url, null, false);
			form = signIn;
			for (String name : new String[] { "redirect_uri", "state" }) {
				// (?s) lets .* span lines, and the group captures the value attribute of the named
				// input. &amp; is turned back into &, as a browser would decode it.
				String value = page.replaceAll("(?s).*name=\"" + name + "\" value=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
				// For example, a value of a&b is appended to the form as &redirect_uri=a%26b.
				form += "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
			}
			// The form's action path, without its leading slash, is joined to BASE. For example,
			// action="/x/y" gives BASE + "x/y".
			url = BASE + page.replaceAll("(?s).*action=\"/([^\"]*)\".*", "$1");
		}
		// Redirects are not followed, so this returns the Location that the WebViewClient would be
		// asked to load.
		String location = http(url, form, true);
		// A true result means the screen took the URL itself instead of letting the WebView load
		// it.
		assertTrue("handed back", shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
	}

	/** Answer body, or with location set the Location header of the redirect. */
	private static String http(String url, String body, boolean location) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Without this, the redirect would be followed and its Location header would be lost.
		connection.setInstanceFollowRedirects(false);
		if (body != null) {
			// Giving a body makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		if (location) {
			return connection.getHeaderField("Location");
		}
		InputStream in = connection.getInputStream();
		// With the \A delimiter, next() returns the whole stream. An empty body has no token,
		// which is why the empty string is returned.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return answer;
	}

	/** A new store account (no TYM), its session kept as LoginActivity.saveLogin does. */
	private void logInToStore() throws Exception {
		// nanoTime keeps the user name unique on each run. The session token is read from
		// data.access_token in the answer.
		String token = new JSONObject(http(BASE + "user/register", "username=buyer" + System.nanoTime() + "&password=pw&email=b@example.invalid", false))
				.getJSONObject("data").getString("access_token");
		app.getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE).edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) app).setAccessToken(token);
		((AppStoreVnApplication) app).setLoggedIn(true);
		// The token is saved in the app and in the SDK's store alike, so both the store's screens
		// and the SDK's calls find a signed-in user.
		AccessTokenUtil.getInstance().init(app).saveAccessTokenStr(token);
	}

	/** Where "topup" results are delivered. */
	private List<Context> topupReceivers() {
		List<Context> contexts = new ArrayList<Context>();
		// Walks the registered receivers in registration order and keeps the context of each one
		// whose filter has the topup action.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction("topup")) {
				contexts.add(receiver.context);
			}
		}
		return contexts;
	}

	private static Screens.Condition startedActivity(final Activity from, final Class<?> screen) {
		return new Screens.Condition() {
			public boolean holds() {
				// Peeks rather than takes, so the intent stays queued for the caller to take.
				Intent next = shadowOf(from).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(screen.getName());
			}
		};
	}
}
