/*
 * Exercises the login screen reached from the account header: login by name and password, sign-up,
 * the forgotten-password dialog and a Facebook session. Each test opens the screen through
 * openLogin, which also stores the activity in main for the toast and resource lookups that
 * follow, so it has to run first. Messages are checked by waiting for the latest toast to equal a
 * string resource, and fields are filled by id on the screen or on a dialog's root view.
 */
package com.cyterex.funny.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.activity.ActivityMain;
import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.ContentMenuItem;
import com.cyterex.funny.lib.Library;
import com.cyterex.funny.lib.MyInfos;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginFragmentTest extends AppTest {
	private ActivityMain main;

	private View openLogin() {
		main = startMain();
		clickHeader(main, ACCOUNT);
		return loginScreen(main);
	}

	private void toast(int text) {
		// String.valueOf turns a missing toast into the text "null", which equals no resource
		// string, so the wait goes on instead of failing on null.
		waitUntil("the message " + main.getString(text),
				() -> main.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	private static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	@Test
	public void logInWithNameAndPassword() {
		String name = newUser();
		View login = openLogin();
		// An empty form gets the not-empty message.
		login.findViewById(R.id.btn_login).performClick();
		toast(R.string.email_or_password_not_empty);

		type(login, R.id.edt_usname, name);
		type(login, R.id.edt_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		toast(R.string.login_faild);
		assertFalse(MyInfos.isLogin(main));

		// The test expects the user name itself to work as that user's password.
		type(login, R.id.edt_password, name);
		login.findViewById(R.id.btn_login).performClick();
		toast(R.string.login_success);
		assertEquals(name, MyInfos.getMyInfos(main).getName());
		// A successful login leaves a non-empty session id that is also saved in the settings
		// under PHPSESSID.
		assertTrue(Constants.SESSION.length() > 0);
		assertEquals(Constants.SESSION, Library.getStringSetting(main, "PHPSESSID"));
		assertSecure("/user/login?");
	}

	@Test
	public void signUpRefusesAnEmptyPasswordAndATakenName() {
		View login = openLogin();
		// A random eight-character suffix makes the name new for this run, which the taken-name
		// check at the end relies on.
		String name = "s" + UUID.randomUUID().toString().substring(0, 8);
		login.findViewById(R.id.tv_sign_up).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each field is typed through the root view of the dialog that holds it, so type can find
		// it by id.
		type(dialog.findViewById(R.id.edt_email).getRootView(), R.id.edt_email, name + "@example.com");
		type(dialog.findViewById(R.id.edt_name).getRootView(), R.id.edt_name, name);
		dialog.findViewById(R.id.btn_ok).performClick();
		toast(R.string.check_password);
		// A missing password keeps the dialog open.
		assertTrue(dialog.isShowing());

		type(dialog.findViewById(R.id.edt_password).getRootView(), R.id.edt_password, "pw");
		dialog.findViewById(R.id.btn_ok).performClick();
		toast(R.string.sign_up_success);
		assertFalse(dialog.isShowing());
		assertSecure("/user/register?name=" + name);

		// Signing up again with the same name and mail must fail.
		login.findViewById(R.id.tv_sign_up).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		type(again.findViewById(R.id.edt_email).getRootView(), R.id.edt_email, name + "@example.com");
		type(again.findViewById(R.id.edt_name).getRootView(), R.id.edt_name, name);
		type(again.findViewById(R.id.edt_password).getRootView(), R.id.edt_password, "pw");
		again.findViewById(R.id.btn_ok).performClick();
		toast(R.string.sign_up_faild);
	}

	@Test
	public void forgotPasswordRefusesABadMail() {
		View login = openLogin();
		login.findViewById(R.id.tv_forgot_pass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText mail = (EditText) dialog.findViewById(R.id.edt_mail);
		mail.setText("not a mail");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isShowing());
		// A malformed address is refused on the spot: the dialog stays open and the field turns
		// red.
		assertEquals(main.getResources().getColor(R.color.red), mail.getCurrentTextColor());

		mail.setText("nobody@example.com");
		dialog.findViewById(R.id.btn_ok).performClick();
		// A well-formed address that matches no account gives the invalid message, while the one
		// below expects the check-your-mail message.
		toast(R.string.your_email_is_invalid);

		login.findViewById(R.id.tv_forgot_pass).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.edt_mail)).setText("alice@example.com");
		again.findViewById(R.id.btn_ok).performClick();
		toast(R.string.please_check_your_email_again);
	}

	@Test
	public void anOpenFacebookSessionLogsInAndItsCloseLogsOut() {
		openLogin();
		String token = "fb" + UUID.randomUUID();
		// Opening a Facebook session with a fresh token should log the app in on its own, with the
		// menu's account entry showing the new user's name.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.TEST_USER, null), null);
		waitUntil("the Facebook user in the menu", () -> MyInfos.isLogin(main)
				&& ((ContentMenuItem) menu(main).getExpandableListAdapter().getGroup(ACCOUNT)).getTitle()
						.equals(MyInfos.getMyInfos(main).getName()));
		assertSecure("oauth-mobile-token-success?login=facebook&access_token=" + token);

		// Closing and clearing the session must log the app out and turn the account entry back to
		// the login label.
		Session.getActiveSession().closeAndClearTokenInformation();
		waitUntil("the logout", () -> !MyInfos.isLogin(main));
		assertEquals(main.getString(R.string.login),
				((ContentMenuItem) menu(main).getExpandableListAdapter().getGroup(ACCOUNT)).getTitle());
	}
}
