/*
 * Exercises the welfare, sign-in and record screens against the test server that ServerTestCase
 * provides. Each test logs a user in locally, opens a screen with a showinfo extra, and uses
 * Screens.until to poll until asynchronous replies change views, dialogs or toasts. Totals read
 * back through UserUtils.getUserInfo confirm that each reward was really granted on the server.
 * The record-page test also fetches the page over HTTP to check its content.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Sharemore;
import com.ixrevex.widget.Dialog_welfare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelfareActivitiesTest extends ServerTestCase {

	/**
	 * Runs the activity through setup with an explicit intent that carries showinfo. The value 3
	 * is both what the reward dialog passes to browserActivity and what the record-page test opens
	 * it with.
	 */
	private static <T extends Activity> T open(Class<T> type, int showinfo) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("showinfo", showinfo)).setup().get();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Looks only at the most recently created dialog, so an older dialog of the wanted type that
	 * is still open does not count.
	 */
	private static boolean showing(Class<? extends Dialog> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		return type.isInstance(d) && d.isShowing();
	}

	/**
	 * Looks the view up on the activity or on the dialog, depending on the owner. Any other owner,
	 * or a view that is not a TextView, fails its cast.
	 */
	private static String text(Object owner, int id) {
		View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Reads the given-money total as the server reports it, so assertions check the server and not
	 * the screen.
	 */
	private int give(int u) {
		return ((AppUserInfo) UserUtils.getUserInfo(u)).getTotalGiveMoney();
	}

	/** A reader with a bound phone, whose first-login reward is claimable. */
	private int phoneReader() {
		// Registers through UserUtils so the account has a phone number, then stores only the
		// returned id as the local login.
		User user = new User();
		user.setId(UserUtils.registerUser("13800000001", "secret1", "m-1").getObjCode());
		UserLocal.getInstance().login(user);
		return user.getId();
	}

	@Test
	public void welfareShowsTheRewardsAndClaimsOne() throws Exception {
		int u = phoneReader();
		MyWelfareActivity a = open(MyWelfareActivity.class, 0);
		// The reward buttons are asserted only after this wait, because they change only once the
		// server has replied.
		Screens.until(() -> shown(a, R.id.btnCanFirstLogin));
		assertEquals("去充值", text(a, R.id.btnCanFirstCZ));
		assertTrue(shown(a, R.id.btnCanSignDay));
		assertTrue(shown(a, R.id.btnCanShareDay));

		a.findViewById(R.id.btnCanFirstLogin).performClick();
		Screens.until(() -> showing(Dialog_welfare.class));
		assertEquals("恭喜获得100代金券", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
		assertTrue(shown(a, R.id.btnOverFirstLogin));
		// The server total rises by exactly the amount named in the dialog.
		assertEquals(100, give(u));
		// Pressing OK in the reward dialog must start browserActivity with showinfo 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent record = shadowOf(a).getNextStartedActivity();
		assertEquals(browserActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(3, record.getIntExtra("showinfo", 0));
	}

	@Test
	public void aRewardIsGivenOnlyOnce() throws Exception {
		int u = phoneReader();
		MyWelfareActivity a = open(MyWelfareActivity.class, 0);
		Screens.until(() -> shown(a, R.id.btnCanFirstLogin));
		// The direct call succeeds with status 200 while the screen still shows the button as
		// claimable. The tap must then be refused, and the total stays at the 100 from that single
		// grant.
		assertEquals(200, UserUtils.GiveWelfareMoney(u, 10, "m-2").getErrStatus());
		a.findViewById(R.id.btnCanFirstLogin).performClick();
		Screens.until(() -> "该福利已领取".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, give(u));
	}

	@Test
	public void sharingABookEarnsTheDailyShareReward() throws Exception {
		int u = Screens.logInNewUser();
		MyWelfareActivity a = open(MyWelfareActivity.class, 0);
		Screens.until(() -> shown(a, R.id.btnCanShareDay));
		a.findViewById(R.id.btnCanShareDay).performClick();
		Screens.until(() -> showing(Dialog_Sharemore.class));
		ListView books = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvEditorRecommended);
		// The test server offers two recommended books. Clicking the first one replaces the list
		// with a share dialog titled with that book's name.
		assertEquals(2, books.getAdapter().getCount());
		String name = ((AppCommendImg) books.getAdapter().getItem(0)).Name;
		shadowOf(books).performItemClick(0);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof Dialog_Share && share.isShowing());
		assertEquals("分享《" + name + "》", text(share, R.id.txtShareBookName));

		// WeChat gets the link with the cover thumbnail; its answer comes back to WXEntryActivity
		share.findViewById(R.id.imgShareWX).performClick();
		Screens.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("com.ixrevex.wxapi.WXEntryActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The QQ share is what completes the share here: the share dialog closes and the claim
		// button appears.
		share.findViewById(R.id.imgShareQQ).performClick();
		Screens.until(() -> shown(a, R.id.btnGetShareDay));
		assertFalse(share.isShowing());
		a.findViewById(R.id.btnGetShareDay).performClick();
		Screens.until(() -> showing(Dialog_welfare.class));
		assertEquals("恭喜获得5代金券", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
		assertTrue(shown(a, R.id.btnOverShareDay));
		// The total is exactly 5 because a freshly created user starts with nothing given.
		assertEquals(5, give(u));
	}

	@Test
	public void signingInCountsTheDayOnce() throws Exception {
		Screens.logInNewUser();
		SignActivity a = open(SignActivity.class, 0);
		// The wait requires that no dialog is the latest one showing, so the loading state is over
		// before the zero-day count is read.
		Screens.until(() -> !showing(Dialog.class) && text(a, R.id.tvSignDays).equals("已连续签到0天"));
		a.findViewById(R.id.btnSign).performClick();
		Screens.until(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已连续签到1天", text(a, R.id.tvSignDays));
		assertFalse(a.findViewById(R.id.btnSign).isEnabled());

		// A second instance reloads the state from the server. It must show one day and refuse a
		// repeat sign-in with a toast and a changed button label.
		SignActivity again = open(SignActivity.class, 0);
		Screens.until(() -> text(again, R.id.tvSignDays).equals("已连续签到1天"));
		again.findViewById(R.id.btnSign).performClick();
		Screens.until(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今日已签到", text(again, R.id.btnSign));
	}

	@Test
	public void browserShowsTheWelfareRecordPage() throws Exception {
		int u = Screens.logInNewUser();
		browserActivity a = open(browserActivity.class, 3);
		assertEquals("福利记录", text(a, R.id.tvTitle));
		// Robolectric records the URL loaded into the WebView, and it must carry the user id as
		// the u parameter.
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.url() + "welfare/record.html?u=" + u, url);
		// Fetches the page from the test server, reading the whole stream as one token through the
		// \A delimiter, and requires the empty-records text.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("暂无福利记录"));
	}
}
