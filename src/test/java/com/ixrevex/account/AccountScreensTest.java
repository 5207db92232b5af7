/*
 * Drives the account screens end to end against the test server. Fields are typed and buttons
 * clicked through the AccountTestCase helpers. Results are checked both on screen (toasts,
 * finishing, started intents) and in server state through UserUtils calls such as login and
 * getUserInfo. Some tests stop the server and start a new one to check how a screen reacts when no
 * reply comes. member() builds the usual logged-in state: it registers, logs in with the MD5 of
 * the password, and copies the reply into the locally stored User.
 */
package com.ixrevex.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.LoginActivity;
import com.ixrevex.LoginActivityOther;
import com.ixrevex.MainActivity;
import com.ixrevex.MainScreens;
import com.ixrevex.MyCommentActivity;
import com.ixrevex.NicknameActivity;
import com.ixrevex.R;
import com.ixrevex.Screens;
import com.ixrevex.UpdatePasswordActivity;
import com.ixrevex.UserBookPreference;
import com.ixrevex.UserGetPass;
import com.ixrevex.UserInfoActivity;
import com.ixrevex.UserRegister;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.lornenor.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, passwords, nickname, reading preference, the user info screen and my comments. */
public class AccountScreensTest extends AccountTestCase {
	/**
	 * Eleven digits, so it passes the screens' length check. Every registration and login in this
	 * class uses it.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Builds and runs the screen through setup with a plain explicit intent carrying no extras.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** A registered reader logged in by password, as the login screens store it. */
	private User member() {
		UserUtils.registerUser(PHONE, "secret1", "m-1");
		// The cast fails the test if login returns anything other than an AppUserInfo. The
		// register result is ignored, so a phone that is already registered still works.
		AppUserInfo info = (AppUserInfo) UserUtils.login(PHONE, CFun.MD5("secret1"), "m-1", "");
		User user = new User();
		user.setId(info.getuId());
		user.setUsername(info.getuName());
		user.setNickname(info.getniceName());
		user.setPhone(info.getuPhone());
		user.setuFrom(info.getuFrom());
		UserLocal.getInstance().login(user);
		return user;
	}

	/**
	 * Checks the credentials on the server directly, with no screen involved. Any reply other than
	 * an AppUserInfo counts as a failed login.
	 */
	private static boolean canLogin(String pass) {
		return UserUtils.login(PHONE, CFun.MD5(pass), "m-1", "") instanceof AppUserInfo;
	}

	@Test
	public void registerThenTheSamePhoneAgain() throws Exception {
		UserRegister register = open(UserRegister.class);
		type(register, R.id.etPhone, PHONE);
		type(register, R.id.etPass1, "secret1");
		type(register, R.id.etPass2, "secret1");
		server.stop(); // no answer: the screen says so and stays
		click(register, R.id.btnSubmit);
		waitForToast("未知错误，请稍后重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(register.isFinishing());
		// The fresh server answers the same filled-in form, resubmitted unchanged. The register
		// screen then closes, and the password works on the server.
		startNewServer();
		click(register, R.id.btnSubmit);
		waitForToast("注册成功，请登录");
		assertTrue(register.isFinishing());
		assertTrue(canLogin("secret1"));

		// A second registration with the same phone is refused even though the password differs,
		// and the screen stays open.
		UserRegister again = open(UserRegister.class);
		type(again, R.id.etPhone, PHONE);
		type(again, R.id.etPass1, "secret2");
		type(again, R.id.etPass2, "secret2");
		click(again, R.id.btnSubmit);
		waitForToast("手机号已被注册！");
		assertFalse(again.isFinishing());
	}

	/** Checks made before any request: each stops at its toast. */
	@Test
	public void fieldsAreCheckedBeforeSending() throws Exception {
		UserRegister register = open(UserRegister.class);
		expect(register, R.id.btnSubmit, "请输入11位手机号码");
		type(register, R.id.etPhone, PHONE);
		// A five-character password fails the 6 to 16 rule; "123456" then passes it, so the next
		// click reaches the mismatch check.
		type(register, R.id.etPass1, "12345");
		expect(register, R.id.btnSubmit, "密码长度为6-16位");
		type(register, R.id.etPass1, "123456");
		type(register, R.id.etPass2, "123457");
		expect(register, R.id.btnSubmit, "两次输入的密码不一致");

		UserGetPass getPass = open(UserGetPass.class);
		expect(getPass, R.id.tvGetChkCode, "请输入11位手机号码");
		type(getPass, R.id.etPhone, PHONE);
		type(getPass, R.id.etPass1, "123456");
		// A four-digit code is rejected before anything is sent, because the code must have five
		// digits.
		type(getPass, R.id.etCode, "1234");
		expect(getPass, R.id.btnSubmit, "请输入5位验证码");

		member();
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		expect(update, R.id.btnUpdate, "请输入原密码");
		type(update, R.id.etOldPassword, "secret1");
		// Seventeen characters is one over the 16 limit, so it gets the same length toast as a
		// password that is too short.
		type(update, R.id.etNewPassword, "12345678901234567");
		expect(update, R.id.btnUpdate, "密码长度为6-16位");
		type(update, R.id.etNewPassword, "newpass9");
		type(update, R.id.etAffirmPassword, "newpass8");
		expect(update, R.id.btnUpdate, "两次输入的密码不一致");

		LoginActivity login = open(LoginActivity.class);
		expect(login, R.id.btnNext, "请输入手机号码");
		// Ten digits: the phone is no longer empty, so the toast moves on to the length rule.
		type(login, R.id.etPhone, "1390000000");
		expect(login, R.id.btnNext, "请输入11位手机号码");
		Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phone", PHONE);
		// With a phone extra, LoginActivity shows its captcha step. The wait lasts until btnLogin
		// exists.
		LoginActivity captcha = Robolectric.buildActivity(LoginActivity.class, withPhone).setup().get();
		Screens.until(() -> captcha.findViewById(R.id.btnLogin) != null);
		expect(captcha, R.id.btnLogin, "请输入验证码");
		type(captcha, R.id.etCaptcha, "123");
		expect(captcha, R.id.btnLogin, "请输入5位验证码");
		// No captcha was issued for the phone, and the original password still logs in. So none of
		// these checks reached the server.
		assertNull(server.captcha(PHONE));
		assertTrue(canLogin("secret1"));
	}

	private static void expect(Activity screen, int button, String toast) {
		// The toast is reset first so that an older toast cannot satisfy the check. It is asserted
		// without waiting, so the validation must run during the click itself.
		ShadowToast.reset();
		click(screen, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forgottenPasswordByCodeThenNewPassword() throws Exception {
		UserGetPass getPass = open(UserGetPass.class);
		type(getPass, R.id.etPhone, PHONE);
		type(getPass, R.id.etPass1, "newpass9");
		// A placeholder code that lets the submit go out. It is later replaced by the code the new
		// server issues.
		type(getPass, R.id.etCode, "00000");
		server.stop(); // no answer: each request says so, and the code can be asked for again
		click(getPass, R.id.btnSubmit);
		waitForToast("未知错误，请稍后重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Without this reset, the code request would find the identical toast left by the submit
		// and pass at once.
		ShadowToast.reset();
		click(getPass, R.id.tvGetChkCode);
		waitForToast("未知错误，请稍后重试");
		startNewServer();
		// The phone is registered on the new server before a code is asked for.
		UserUtils.registerUser(PHONE, "secret1", "m-1");
		click(getPass, R.id.tvGetChkCode);
		Screens.until(() -> server.captcha(PHONE) != null);
		// server.captcha returns the code the server issued for the phone, which is typed over the
		// placeholder.
		type(getPass, R.id.etCode, server.captcha(PHONE));
		click(getPass, R.id.btnSubmit);
		waitForToast("密码设置成功");
		assertTrue(getPass.isFinishing());
		assertTrue(canLogin("newpass9"));
	}

	@Test
	public void changePasswordWrongOldThenRight() throws Exception {
		member();
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		type(update, R.id.etOldPassword, "secret9");
		type(update, R.id.etNewPassword, "newpass9");
		type(update, R.id.etAffirmPassword, "newpass9");
		click(update, R.id.btnUpdate);
		waitForToast("密码不正确");

		// Only the old-password field is corrected. The new and confirm fields keep newpass9 from
		// the failed attempt.
		type(update, R.id.etOldPassword, "secret1");
		click(update, R.id.btnUpdate);
		Screens.until(update::isFinishing);
		assertTrue(canLogin("newpass9"));
	}

	@Test
	public void nicknameIsChangedOnServerAndDevice() throws Exception {
		User user = member();
		NicknameActivity nickname = open(NicknameActivity.class);
		// The nickname field starts filled with the stored nickname.
		assertEquals(user.getNickname(), ((TextView) nickname.findViewById(R.id.etContent)).getText().toString());
		type(nickname, R.id.etContent, "夜读人");
		click(nickname, R.id.btnSubmit);
		Screens.until(nickname::isFinishing);
		// The new name must be in both the local User and the server's user info.
		assertEquals("夜读人", user().getNickname());
		assertEquals("夜读人", ((AppUserInfo) UserUtils.getUserInfo(user.getId())).getniceName());
	}

	@Test
	public void readingPreferenceIsKept() {
		UserBookPreference preference = open(UserBookPreference.class);
		// Needs no login: tapping female stores 2 as the sex in CommonLocal and closes the screen.
		preference.findViewById(R.id.ivFemale).performClick();
		assertEquals(2, CommonLocal.getInstance().getSex());
		assertTrue(preference.isFinishing());
	}

	@Test
	public void userInfoShowsTheAccountAndOpensItsScreens() {
		User user = member();
		UserInfoActivity info = open(UserInfoActivity.class);
		assertEquals(user.getUsername(), ((TextView) info.findViewById(R.id.tvAccount)).getText().toString());
		assertEquals(PHONE, ((TextView) info.findViewById(R.id.tvPhone)).getText().toString());
		// Each row is checked by the class name of the activity it starts.
		click(info, R.id.ac_nickname);
		assertEquals(NicknameActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		click(info, R.id.rlPassword);
		assertEquals(UpdatePasswordActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		click(info, R.id.changeAccount);
		assertEquals(LoginActivityOther.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// A guest has no phone, so the phone row shows the unbound text. Tapping it opens
		// LoginActivity with isLogin false.
		guest();
		info = open(UserInfoActivity.class);
		assertEquals("未绑定", ((TextView) info.findViewById(R.id.tvPhone)).getText().toString());
		click(info, R.id.ac_phone);
		Intent bind = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
		assertFalse(bind.getBooleanExtra("isLogin", true));
	}

	/** From My: a new avatar from the camera is uploaded; after logout My is signed out and signs in again. */
	@Test
	public void avatarUploadThenLogoutAndLoginAgain() throws Exception {
		ActivityController<MainActivity> running = MainScreens.start(true);
		MainActivity main = running.get();
		// The login happens after MainActivity has started, so the My tab has to pick it up when
		// it is shown.
		int id = member().getId();
		main.findViewById(R.id.main_radio_my).performClick();
		Screens.idle();
		View my = MainScreens.store(main);
		TextView name = (TextView) my.findViewById(R.id.tvUsername);
		// The name shows the phone with its middle masked: 13800000001 appears as 138****0001.
		Screens.until(() -> name.getText().toString().equals("138****0001"));
		my.findViewById(R.id.userInfo).performClick();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		click(info, R.id.usericon_setup);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
		// The camera choice starts ACTION_IMAGE_CAPTURE for a result. The test answers with a
		// 40x40 bitmap in the data extra.
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		// The upload lands under upload/user/ with the user id as the file name; id 7, for
		// example, gives upload/user/7.jpg. The local head portrait and the server logo must both
		// point there.
		String logo = server.url() + "upload/user/" + id + ".jpg";
		Screens.until(() -> logo.equals(user().getHeadportraitUrl()));
		assertEquals(logo, ((AppUserInfo) UserUtils.getUserInfo(id)).getLogoUrl());

		click(info, R.id.tvLogin);
		assertTrue(info.isFinishing());
		// After logout, pause and resume the main screen. My must then show the default name, a
		// blank coin count and the create-user button.
		running.pause().resume();
		assertEquals("点击登录", name.getText().toString());
		assertEquals("", ((TextView) my.findViewById(R.id.tvCoin)).getText().toString());
		assertEquals(View.VISIBLE, my.findViewById(R.id.btnCreateUser).getVisibility());
		// Signed out, My comments leads to the login hub. Its intent is used to build the real
		// hub.
		my.findViewById(R.id.myComment).performClick();
		LoginActivityOther hub = Robolectric.buildActivity(LoginActivityOther.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		type(hub, R.id.etUser, PHONE);
		type(hub, R.id.etPassWord, "secret1");
		click(hub, R.id.btnSubmit);
		Screens.until(hub::isFinishing);
		// Logging back in by password restores the same account id as before logout.
		assertEquals(id, user().getId());
		running.pause().resume();
		Screens.until(() -> name.getText().toString().equals("138****0001"));
		assertEquals(View.GONE, my.findViewById(R.id.btnCreateUser).getVisibility());
	}

	@Test
	public void myCommentsComePagedAndNoneShowTheHint() throws Exception {
		int id = member().getId();
		MyCommentActivity none = open(MyCommentActivity.class);
		Screens.until(() -> none.findViewById(R.id.no_data).isShown());

		// Twelve comments with the last argument cycling 2, 3, 1. The screen first shows ten rows,
		// then all twelve after scrolling to the end.
		for (int i = 1; i <= 12; i++)
			UserUtils.saveComment("第" + i + "条", "好看好看好看" + i, id, 1 + i % 3);
		MyCommentActivity mine = open(MyCommentActivity.class);
		// The list lives inside the pull-to-refresh view that is the first child of container.
		ListView list = ((PullToRefreshListView) ((ViewGroup) mine.findViewById(R.id.container)).getChildAt(0))
				.getRefreshableView();
		Screens.until(() -> rows(list) == 10);
		list.smoothScrollToPosition(list.getCount() - 1);
		Screens.until(() -> rows(list) == 12);
	}

	/**
	 * Footer views are excluded, so the count is data rows only.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}
}
