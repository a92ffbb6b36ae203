/*
 * Drives the store app's account flows end to end under Robolectric against the local server:
 * registration and log-in through their forms, the account screen's balances, gift codes, the
 * birthday gift, password change, refused payments, download history and settings. Every screen is
 * opened through start(), which records its controller in a static list that tearDown empties
 * after each test. A flow is a chain of next() calls, each taking the intent the previous screen
 * started and opening that screen. Waits poll a condition for up to 10 seconds.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.UserManualView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StoreServer;

/** Log in, register, the account and its money screens, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The counter is appended to the time part of each new user name. For example, a nanoTime
	 * ending in 04217 with the counter at 3 gives user42173, because string concatenation appends
	 * the digits instead of adding them.
	 */
	private static int users;
	/**
	 * Static so the static helpers can record controllers; emptied after every test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** The screens leave the event bus only when destroyed, so each test's screens are. */
	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			// Pause, stop and destroy, the order in which Android takes a screen down.
			controller.pause().stop().destroy();
		}
		started.clear();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup() runs the screen through create, start and resume with a visible window.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean finishes(final Activity activity) {
		// True once the activity calls finish within 10 seconds, false on timeout. Some callers
		// ignore the result and use this only as a wait.
		return Screens.await(new Screens.Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		}, 10000);
	}

	private static boolean showsSoon(final Activity activity, final String text) {
		return Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(activity, text);
			}
		}, 10000);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// If nothing was started, intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent).get();
	}

	private static LoginActivity logIn(String user, String password) {
		// Returns without waiting; callers follow with finishes or showsSoon.
		LoginActivity login = start(LoginActivity.class, null).get();
		type(login, R.id.edt_login_user, user);
		type(login, R.id.edt_login_pass, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** A new user through LoginActivity's sign-up link; registration ends with its dialog. */
	private static String register() {
		String user = "user" + System.nanoTime() % 100000 + users++;
		LoginActivity login = start(LoginActivity.class, null).get();
		login.findViewById(R.id.btn_signup).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.edt_signup_user, user);
		type(register, R.id.edt_signup_pass, "secret1");
		type(register, R.id.edt_signup_confirm_pass, "secret1");
		type(register, R.id.edt_signup_email, user + "@example.invalid");
		register.findViewById(R.id.btn_register).performClick();
		// Only a wait; if the dialog never comes, the next line fails.
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 10000);
		// The dialog's OK closes the registration screen, which finishes() then confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(finishes(register));
		return user;
	}

	private static AccountActivity account() {
		final AccountActivity account = start(AccountActivity.class, null).get();
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Waits until the account name is filled in, so callers read a screen whose data
				// has arrived.
				return ((TextView) account.findViewById(R.id.tv_account_name)).getText().length() > 0;
			}
		}, 10000);
		return account;
	}

	@Test
	public void registerLogOutAndLogInAgain() {
		String user = register();
		assertTrue(finishes(logIn(user, "secret1")));
		AccountActivity account = account();
		assertTrue(Screens.shows(account, user));
		account.findViewById(R.id.btn_logout).performClick();
		// Logging out finishes the account screen at once, with no wait.
		assertTrue(account.isFinishing());
		assertFalse(AppUtils.isLoggedIn(account));
		assertTrue(finishes(logIn(user, "secret1")));
		assertTrue(AppUtils.isLoggedIn(account()));
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = logIn("demo", "wrong-password");
		// The server's error text appears on the login screen, and the screen stays open.
		assertTrue(showsSoon(login, "Wrong user name or password"));
		assertFalse(login.isFinishing());
		assertFalse(AppUtils.isLoggedIn(login));
	}

	@Test
	public void accountShowsTheServersBalances() {
		finishes(logIn("demo", "demo123"));
		AccountActivity account = account();
		// The demo account's three balances, as the server holds them.
		assertEquals("4", ((TextView) account.findViewById(R.id.tv_green_tym)).getText().toString());
		assertEquals("2", ((TextView) account.findViewById(R.id.tv_purple_tym)).getText().toString());
		assertEquals("1", ((TextView) account.findViewById(R.id.tv_yellow_tym)).getText().toString());
		account.findViewById(R.id.btn_rating).performClick();
		// next fails unless the rating button started RatingActivity.
		next(account, RatingActivity.class);
	}

	@Test
	public void giftCodeKnownCreditedUsedOrUnknownRefused() {
		String user = register();
		finishes(logIn(user, "secret1"));
		AccountActivity account = account();
		account.findViewById(R.id.btn_gift_code).performClick();
		GiftCodeActivity gift = next(account, GiftCodeActivity.class);
		type(gift, R.id.edit_giftcode, "NO-SUCH-CODE");
		gift.findViewById(R.id.btn_ok_giftcode).performClick();
		assertTrue(showsSoon(gift, "Unknown gift code"));
		// An unknown code leaves the screen open for another try.
		assertFalse(gift.isFinishing());
		type(gift, R.id.edit_giftcode, "SPRING-TYM");
		gift.findViewById(R.id.btn_ok_giftcode).performClick();
		assertTrue(finishes(gift));
		// A new account screen reads the balance from the server again; the fresh account's yellow
		// balance now reads 10.
		assertEquals("10", ((TextView) account().findViewById(R.id.tv_yellow_tym)).getText().toString());
		account.findViewById(R.id.btn_gift_code).performClick();
		GiftCodeActivity again = next(account, GiftCodeActivity.class);
		type(again, R.id.edit_giftcode, "SPRING-TYM");
		again.findViewById(R.id.btn_ok_giftcode).performClick();
		// The same code is refused the second time.
		assertTrue(showsSoon(again, "already been used"));
	}

	@Test
	public void birthdayGiftIsCreditedAfterThePost() throws Exception {
		String user = register();
		finishes(logIn(user, "secret1"));
		// Today is the new user's birthday (set in the stand-in's accounts, as a test alone may).
		Field accounts = StoreServer.class.getDeclaredField("users");
		// Reaches the private users map of the server instance that TestServer.start() returns.
		// Locale.US keeps the MM-dd digits ASCII to match the server's format.
		accounts.setAccessible(true);
		((Map<String, JsonObject>) accounts.get(TestServer.start())).get(user)
				.addProperty("birthday", new SimpleDateFormat("MM-dd", Locale.US).format(new Date()));
		// As HomeActivity opens it when the server's check says it is the user's birthday.
		BirthdayDialogActivity dialog = start(BirthdayDialogActivity.class, new Intent().putExtra("gold_tym", 6)).get();
		// What the Facebook post hands back (the Facebook stand-in never posts).
		EventBus.getDefault().post(new BirthdayDialogActivity.ShareResult("post-1"));
		// The expected message is the string resource with the amount 6 filled in.
		final String credited = String.format(dialog.getString(R.string.msg_send_birthday_gift), 6);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(credited);
			}
		}, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the result dialog finishes the birthday screen.
		assertTrue(finishes(dialog));
		// The new user's yellow balance reads 6 after the gift.
		assertEquals("6", ((TextView) account().findViewById(R.id.tv_yellow_tym)).getText().toString());
	}

	@Test
	public void signingInFromTheHomeReloadsItForTheUser() {
		final ActivityController<HomeActivity> home = start(HomeActivity.class, null);
		assertTrue(showsSoon(home.get(), "Notes Plus"));
		// Counts the texts in the collections container before signing in. The same count
		// afterwards shows the collections were not added twice.
		int rows = Screens.texts(home.get().findViewById(R.id.collection_unit_container)).size();
		// A menu item is built by hand and passed to the handler, as a tap on Account would pass
		// it.
		home.get().onOptionsItemSelected(new ActionMenuItem(home.get(), 0, R.id.menu_account, 0, 0, "Account"));
		// Paused as the login screen covers it, then resumed after the login finishes.
		home.pause();
		Intent login = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = start(LoginActivity.class, login).get();
		type(screen, R.id.edt_login_user, "demo");
		type(screen, R.id.edt_login_pass, "demo123");
		screen.findViewById(R.id.btn_login).performClick();
		assertTrue(finishes(screen));
		home.resume();
		// The home's pages are made anew: the user's profile arrives, the collections show once.
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The user name reaches preferences once the reloaded home has fetched the
				// profile.
				return "demo".equals(home.get().getSharedPreferences("_Pelvetia", 0).getString("_username", null));
			}
		}, 10000));
		assertTrue(showsSoon(home.get(), "Notes Plus"));
		assertEquals(rows, Screens.texts(home.get().findViewById(R.id.collection_unit_container)).size());
	}

	@Test
	public void passwordChangeTakesEffectAtNextLogin() {
		String user = register();
		finishes(logIn(user, "secret1"));
		AccountActivity account = account();
		account.findViewById(R.id.btn_change_password).performClick();
		ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
		type(change, R.id.edt_old_password, "secret1");
		type(change, R.id.edt_new_password, "secret2");
		type(change, R.id.edt_confirm_password, "secret2");
		change.findViewById(R.id.btn_confirm_change_pwd).performClick();
		// The change finishes its screen; the old password is then refused and the new one
		// accepted.
		assertTrue(finishes(change));
		account.findViewById(R.id.btn_logout).performClick();
		LoginActivity old = logIn(user, "secret1");
		assertTrue(showsSoon(old, "Wrong user name or password"));
		assertTrue(finishes(logIn(user, "secret2")));
	}

	@Test
	public void topUpAndExchangeAreRefusedAsUnpaid() {
		finishes(logIn("demo", "demo123"));
		AccountActivity account = account();
		account.findViewById(R.id.btn_exchange_tym).performClick();
		ExchangeTymActivity exchange = next(account, ExchangeTymActivity.class);
		type(exchange, R.id.edit_redtym_2, "3");
		// Typing 3 red TYM shows 3 purple TYM to receive.
		assertEquals("3", ((TextView) exchange.findViewById(R.id.txt_receive_purple_tym)).getText().toString());
		exchange.findViewById(R.id.btn_exchange_2).performClick();
		assertTrue(showsSoon(exchange, "Exchange declined"));
		assertFalse(exchange.isFinishing());
		// An amount too long for an int is refused like one above the balance.
		type(exchange, R.id.edit_redtym_2, "99999999999");
		// The field is reset to 0 instead of keeping the typed digits.
		assertEquals("0", ((TextView) exchange.findViewById(R.id.edit_redtym_2)).getText().toString());

		account.findViewById(R.id.btn_card_payment).performClick();
		CardPaymentActivity card = next(account, CardPaymentActivity.class);
		type(card, R.id.edit_card_serial, "12345678");
		type(card, R.id.edit_card_code, "87654321");
		card.findViewById(R.id.btn_confirm).performClick();
		// OK on the confirmation dialog sends the charge.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The answer still reaches the screen when it is left during the charge.
		ActivityController<?> cardController = started.get(started.size() - 1);
		cardController.pause();
		assertTrue(showsSoon(card, "Card declined"));
		cardController.resume();
		assertFalse(card.isFinishing());
	}

	@Test
	public void downloadHistoryShowsTheServersLog() {
		String user = register();
		finishes(logIn(user, "secret1"));
		AccountActivity account = account();
		// The server logs a download when it hands out the link.
		BackgroundTasks.requestDownloadLink("", AppUtils.getAccessToken(account), "notes-plus", false, "direct");
		// The user's download log, fetched straight from the server by this token.
		final String history = "http://127.0.0.1:" + TestServer.PORT + "/user/downloads?store=2&token=" + AppUtils.getAccessToken(account);
		assertTrue("logged", Screens.await(new Screens.Condition() {
			public boolean holds() {
				try {
					return new Scanner(new URL(history).openStream(), "UTF-8").useDelimiter("\\A").next().contains("Notes Plus");
				} catch (IOException e) {
					// Rethrown unchecked, because holds() cannot throw a checked exception.
					throw new RuntimeException(e);
				}
			}
		}, 10000));
		// Only after the server has logged the download is the log screen opened, so the screen's
		// first load already has the entry.
		account.findViewById(R.id.btn_download_log).performClick();
		DownloadLogActivity log = next(account, DownloadLogActivity.class);
		assertTrue(showsSoon(log, "Notes Plus"));
	}

	@Test
	public void languageSettingRebuildsTheScreensInThatLanguage() {
		ActivityController<HomeActivity> home = start(HomeActivity.class, null);
		assertTrue(Screens.shows(home.get(), "Home"));
		home.get().onOptionsItemSelected(new ActionMenuItem(home.get(), 0, R.id.menu_setting, 0, 0, "Settings"));
		ShadowActivity.IntentForResult opened = shadowOf(home.get()).getNextStartedActivityForResult();
		// Settings is opened for a result, with this request code.
		assertEquals(1150, opened.requestCode);
		home.pause();
		ActivityController<SettingsActivity> settings = start(SettingsActivity.class, opened.intent);
		((Spinner) settings.get().findViewById(R.id.spn_language)).setSelection(1);
		assertTrue(finishes(settings.get()));
		SettingsActivity again = next(settings.get(), SettingsActivity.class);
		// The restarted settings screen keeps the chosen language selected.
		assertEquals(1, ((Spinner) again.findViewById(R.id.spn_language)).getSelectedItemPosition());
		home.resume();
		assertTrue(showsSoon(home.get(), "Notes Plus"));
		// Back on the home, the titles appear in Vietnamese and the English Home title is gone.
		assertTrue(Screens.shows(home.get(), "Trang chủ"));
		assertTrue(Screens.shows(home.get(), "Ứng dụng"));
		assertFalse(Screens.shows(home.get(), "Home"));
	}

	@Test
	public void settingsAboutShowsTheServersVersionAndManualOpens() {
		final SettingsActivity settings = start(SettingsActivity.class, null).get();
		settings.findViewById(R.id.btn_about).performClick();
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				return shadowOf(settings).peekNextStartedActivity() != null;
			}
		}, 10000);
		// The About check starts the update popup, whose dialog shows the server's version text.
		next(settings, PopupUpdateActivity.class);
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 2.0 is available"));
		settings.findViewById(R.id.btn_user_manual).performClick();
		UserManualView manual = next(settings, UserManualView.class);
		// The manual is a page loaded from the app's assets.
		assertEquals("file:///android_asset/user_manual.html", shadowOf((WebView) manual.findViewById(R.id.myWeb)).getLastLoadedUrl());
	}

	/** The rules of the registration form: empty, too short, mismatch and bad e-mail are refused. */
	@Test
	public void registrationValidatorsRefuseBadFields() {
		Intent intent = new Intent().putExtra("_login_type", "normal");
		RegisterActivity register = start(RegisterActivity.class, intent).get();
		type(register, R.id.edt_signup_user, "");
		type(register, R.id.edt_signup_pass, "abc");
		type(register, R.id.edt_signup_confirm_pass, "abcdefg");
		type(register, R.id.edt_signup_email, "not-an-email");
		// One click sets all four errors at once, each field with its own message.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.validator_empty), error(register, R.id.edt_signup_user));
		assertEquals(register.getString(R.string.validator_minimum_character), error(register, R.id.edt_signup_pass));
		assertEquals(register.getString(R.string.validator_password_match), error(register, R.id.edt_signup_confirm_pass));
		assertEquals(register.getString(R.string.validator_email), error(register, R.id.edt_signup_email));
		// With bad fields, the registration screen stays open.
		assertFalse(register.isFinishing());
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Returns null when the field has no error.
		return error == null ? null : error.toString();
	}
}
