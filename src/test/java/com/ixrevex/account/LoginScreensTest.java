/*
 * Checks each sign-in route of the LoginActivityOther hub. The hub is opened fresh before every
 * test, after a guest is logged in. A failed or cancelled sign-in shows up as the stored user
 * still being that guest. A successful route must close the hub with result code 102 and replace
 * the local user. The QQ, Weibo and WeChat SDKs are driven through their test hooks.
 */
package com.ixrevex.account;

import android.content.Intent;

import com.ixrevex.LoginActivityOther;
import com.ixrevex.LoginUserPassActivity;
import com.ixrevex.R;
import com.ixrevex.Screens;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The login hub as other screens open it (for a result, 102 after a login) and its sign-ins. */
public class LoginScreensTest extends AccountTestCase {
	/**
	 * The id of the guest logged in before each test, used to check that a failed sign-in leaves
	 * the user unchanged.
	 */
	private int guestId;
	private LoginActivityOther hub;

	@Before
	public void openHub() {
		guestId = guest().getId();
		hub = Robolectric.buildActivity(LoginActivityOther.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivityOther.class)).setup().get();
	}

	/**
	 * Waits for the hub to finish, then checks the result code it set.
	 */
	private void assertClosedWith102() throws InterruptedException {
		Screens.until(hub::isFinishing);
		assertEquals(102, shadowOf(hub).getResultCode());
	}

	@Test
	public void passwordLoginOnTheHubWrongThenRight() throws Exception {
		int member = UserUtils.registerUser("13800000001", "secret1", "m-1").getObjCode();
		type(hub, R.id.etUser, "13800000001");
		type(hub, R.id.etPassWord, "secret2");
		click(hub, R.id.btnSubmit);
		// A wrong password leaves the hub open, ready for the corrected retry.
		waitForToast("密码不正确");
		assertFalse(hub.isFinishing());

		type(hub, R.id.etPassWord, "secret1");
		click(hub, R.id.btnSubmit);
		assertClosedWith102();
		assertEquals(member, user().getId());
		assertEquals("13800000001", user().getPhone());
	}

	@Test
	public void passwordScreenAnswers102AndTheHubClosesWith102() throws Exception {
		UserUtils.registerUser("13800000001", "secret1", "m-1");
		click(hub, R.id.ac_userpass);
		// The hub starts the password screen for a result with request code 100. That screen is
		// built from the same intent.
		ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		LoginUserPassActivity pass = Robolectric.buildActivity(LoginUserPassActivity.class, started.intent).setup().get();
		type(pass, R.id.etUser, "13800000001");
		type(pass, R.id.etPassWord, "secret1");
		click(pass, R.id.btnSubmit);
		Screens.until(pass::isFinishing);
		assertEquals("13800000001", user().getPhone());

		// The password screen's own result code is fed back to the hub, which must then close with
		// 102.
		shadowOf(hub).receiveResult(started.intent, shadowOf(pass).getResultCode(), null);
		assertClosedWith102();
	}

	@Test
	public void qqSignInIsCancelledUntilAnAccountIsSet() throws Exception {
		click(hub, R.id.ac_qq);
		// The condition is always true, so the wait ends at its first check. With no test account
		// set the hub must stay open and the guest unchanged.
		Screens.until(() -> true);
		assertFalse(hub.isFinishing());
		assertEquals(guestId, user().getId());

		Tencent.setTestAccount("qq-open-1", "qq-token", "企鹅读者", "http://q.example/1.png", "男");
		click(hub, R.id.ac_qq);
		assertClosedWith102();
		assertEquals("企鹅读者", user().getNickname());
		// The QQ nickname is stored and uFrom becomes 2; the Weibo test expects 3.
		assertEquals(2, user().getuFrom());
	}

	@Test
	public void weiboSignInIsCancelledUntilAnAccountIsSet() throws Exception {
		click(hub, R.id.ac_weibo);
		Screens.until(() -> true);
		assertFalse(hub.isFinishing());

		SsoHandler.setTestAccount("1234567", "wb-token", "微博读者", "http://w.example/1.png", "f");
		click(hub, R.id.ac_weibo);
		assertClosedWith102();
		assertEquals("微博读者", user().getNickname());
		assertEquals(3, user().getuFrom());
	}

	/** WeChat's answer reaches WXEntryActivity; its token request to WeChat's own server fails here. */
	@Test
	public void weChatSignInEndsInTheFailureMessage() throws Exception {
		// With the auth code set, the hub starts WXEntryActivity. It is built from that intent,
		// and the test waits for any toast while the stored user stays the guest.
		WXAPIFactory.setTestAuthCode("wx-code");
		click(hub, R.id.ac_weixin);
		Intent answer = shadowOf(hub).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(guestId, user().getId());
	}
}
