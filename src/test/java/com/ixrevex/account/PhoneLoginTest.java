/*
 * Drives LoginActivity under Robolectric against the test server. askCaptcha opens the activity
 * and submits the phone, enterCaptcha waits for the captcha form and submits a code, and
 * assertClosedWith102 waits for the activity to finish and then checks its result code and the
 * stored user's phone. The tests cover four cases: a wrong captcha followed by a resent one, a
 * code read from an incoming SMS, a guest binding the phone, and a phone owned by another account,
 * where a dialog must be accepted before any captcha is sent. Codes are always read back from
 * server.captcha, so no test depends on which digits the server drew.
 */
package com.ixrevex.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixrevex.LoginActivity;
import com.ixrevex.R;
import com.ixrevex.Screens;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity: phone, then the captcha the server sent (login, binding, switching account). */
public class PhoneLoginTest extends AccountTestCase {
	/**
	 * Shared by every test; assertClosedWith102 compares the signed-in user's phone with it.
	 */
	private static final String PHONE = "13900000002";

	/** Opens LoginActivity as its callers do, enters the phone and waits for the captcha step. */
	private LoginActivity askCaptcha(Boolean isLogin) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// A null isLogin leaves the extra off, so the activity sees it missing rather than false;
		// the resend test takes that path.
		if (isLogin != null)
			intent.putExtra("isLogin", isLogin);
		// setup() takes the activity through create, start and resume, so its views exist before
		// typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.etPhone, PHONE);
		click(login, R.id.btnNext);
		return login;
	}

	private void enterCaptcha(LoginActivity login, String code) throws InterruptedException {
		// btnLogin exists only once the captcha step is shown; waiting for it keeps the code from
		// being typed into the phone step.
		Screens.until(() -> login.findViewById(R.id.btnLogin) != null);
		type(login, R.id.etCaptcha, code);
		click(login, R.id.btnLogin);
	}

	private void assertClosedWith102(LoginActivity login) throws InterruptedException {
		// The result code is read only after the activity has called finish.
		Screens.until(login::isFinishing);
		assertEquals(102, shadowOf(login).getResultCode());
		assertEquals(PHONE, user().getPhone());
	}

	@Test
	public void phoneLoginWithResentCaptchaAfterAWrongOne() throws Exception {
		int guest = guest().getId();
		LoginActivity login = askCaptcha(null);
		// Waits for both the form and an issued code, so first is never null.
		Screens.until(() -> login.findViewById(R.id.btnLogin) != null && server.captcha(PHONE) != null);
		String first = server.captcha(PHONE);
		View resend = login.findViewById(R.id.tvReceiveSmsTime);
		assertFalse(resend.isClickable());
		// Idling the main looper advances fake time past the resend countdown, so no real waiting
		// is needed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertTrue(resend.isClickable());
		resend.performClick();
		// Once the server holds a new code, first is stale.
		Screens.until(() -> !first.equals(server.captcha(PHONE)));

		// The stale code must be refused with the toast, and the resend countdown must keep
		// running.
		enterCaptcha(login, first);
		waitForToast("验证码错误。");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertTrue(resend.isClickable()); // the countdown went on
		enterCaptcha(login, server.captcha(PHONE));
		assertClosedWith102(login);
		// Logging in by phone here keeps the guest's id, so no account switch took place.
		assertEquals(guest, user().getId());
	}

	/** An SMS holding the app's name and a 5-digit code fills the captcha and logs in. */
	@Test
	public void codeFromTheSmsLogsIn() throws Exception {
		guest();
		LoginActivity login = askCaptcha(true);
		Screens.until(() -> login.findViewById(R.id.btnLogin) != null && server.captcha(PHONE) != null);
		// The body is built from the code the server actually issued, wrapped in text an SMS would
		// carry.
		Inbox.body = "【书橱小说】您的验证码是" + server.captcha(PHONE) + "，十分钟内有效";
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// Notifying the inbox URI wakes the activity's observer, which queries Inbox and fills in
		// the captcha.
		login.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		assertClosedWith102(login);
		// The activity must close the cursor it read the SMS from.
		assertTrue(Inbox.cursor.isClosed());
	}

	/** A guest (made by createnew, stored without a phone) binds a phone and keeps its account. */
	@Test
	public void guestBindsItsPhone() throws Exception {
		int guest = guest().getId();
		LoginActivity login = askCaptcha(false);
		Screens.until(() -> server.captcha(PHONE) != null);
		enterCaptcha(login, server.captcha(PHONE));
		assertClosedWith102(login);
		assertEquals(guest, user().getId());
		// Reads the account back from the server, so the phone must be stored on the guest's
		// record and not only locally.
		assertEquals(PHONE, ((AppUserInfo) UserUtils.getUserInfo(guest)).getuPhone());
	}

	@Test
	public void phoneTakenByAnotherAccountSwitchesToIt() throws Exception {
		// Registering first gives the phone to a separate account, so the bind below collides with
		// it.
		int owner = UserUtils.registerUser(PHONE, "secret1", "m-1").getObjCode();
		int guest = guest().getId();
		assertNotEquals(owner, guest);
		LoginActivity login = askCaptcha(false);
		// With isLogin false and the phone already taken, a dialog appears before any captcha;
		// btn_ok accepts the switch.
		Screens.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Screens.until(() -> server.captcha(PHONE) != null);
		enterCaptcha(login, server.captcha(PHONE));
		assertClosedWith102(login);
		// After accepting, the session belongs to the phone's owner instead of the guest.
		assertEquals(owner, user().getId());
	}

	/**
	 * Answers every query with one row whose body is the static body field; static fields let the
	 * test set the text before Robolectric creates the provider and check the cursor afterwards.
	 */
	public static class Inbox extends ContentProvider {
		static String body;
		static Cursor cursor; // the last one handed out

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, and addRow throws unless that projection
			// names exactly four columns.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { 1, "10690000", body, 0 });
			// Keeps the cursor it handed out so the test can assert it was closed.
			return cursor = rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
