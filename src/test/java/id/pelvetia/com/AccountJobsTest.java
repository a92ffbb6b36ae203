package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import id.pelvetia.com.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 12: log in, register, the account and its money screens, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static int users;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean finishes(final Activity activity) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static LoginActivity logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_user, user);
		type(login, R.id.edt_login_pass, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** A new user through LoginActivity's sign-up link; registration ends with its dialog. */
	private static String register() {
		String user = "user" + System.nanoTime() % 100000 + users++;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_signup).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.edt_signup_user, user);
		type(register, R.id.edt_signup_pass, "secret1");
		type(register, R.id.edt_signup_confirm_pass, "secret1");
		type(register, R.id.edt_signup_email, user + "@example.invalid");
		register.findViewById(R.id.btn_register).performClick();
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(finishes(register));
		return user;
	}

	private static AccountActivity account() {
		final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Screens.await(new Screens.Condition() {
			public boolean holds() {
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
		assertTrue(account.isFinishing());
		assertFalse(AppUtils.isLoggedIn(account));
		assertTrue(finishes(logIn(user, "secret1")));
		assertTrue(AppUtils.isLoggedIn(account()));
	}
}
