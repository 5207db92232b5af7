/*
 * Drives RechargeActivity under Robolectric against the per-test server that ServerTestCase
 * starts, with a fresh guest logged in through Screens.logInNewUser. Each test picks a payment
 * method by its radio button and idles the main looper so the posted switch runs. It then taps an
 * amount, or the back button, and checks the title, toast and balance texts and the server's order
 * state. IpaynowPlugin.setNextPaid has to be called before the amount is tapped, so that the
 * plugin's next answer is a paid one.
 */
package com.ixrevex;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends ServerTestCase {

	/**
	 * setup() takes the activity through create, start and resume, so its views and first fragment
	 * exist when the test clicks.
	 */
	private RechargeActivity open() {
		return Robolectric.buildActivity(RechargeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
	}

	/** The text of view id, "" while the screen has no such view. */
	private static String text(RechargeActivity a, int id) {
		TextView view = (TextView) a.findViewById(id);
		// Returning "" instead of throwing lets assertEquals report a missing view as a plain text
		// mismatch.
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void alipayAnswersUnpaidAndTheScreenSaysSo() throws Exception {
		int u = Screens.logInNewUser();
		RechargeActivity a = open();
		a.findViewById(R.id.rbZhiFuBao).performClick();
		// The click's screen change is posted to the main looper, so the title only reads "支付宝充值"
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付宝充值", text(a, R.id.tvTitle));
		a.findViewById(R.id.money_50).performClick();
		Screens.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The unpaid Alipay answer must leave the user's total at 0.
		assertEquals(0, ((AppUserInfo) UserUtils.getUserInfo(u)).getTotalMoney());
	}

	@Test
	public void paidWeixinOrderShowsTheNewBalance() throws Exception {
		Screens.logInNewUser();
		// Set before the activity opens, so the plugin answer that follows the tap on the amount
		// is a paid one.
		IpaynowPlugin.setNextPaid(true);
		RechargeActivity a = open();
		a.findViewById(R.id.rbXianZaiWeiXin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The hint sits inside the fragment placed in R.id.container, so it is found through the
		// fragment manager rather than the activity's own findViewById.
		TextView hint = (TextView) a.getSupportFragmentManager().findFragmentById(R.id.container).getView()
				.findViewById(R.id.hintContent);
		assertEquals("微信支付（推荐微信用户使用）", hint.getText().toString());
		a.findViewById(R.id.money_30).performClick();
		// the payment notice reaches the server before the app hears the plugin's answer
		for (int i = 0; i < 250 && !server.settle(1001); i++)
			Thread.sleep(20);
		// A tap on money_30 must end with the balance text showing 3000 書橱币 and 0 福利币, as the
		// server reports it once the order is settled.
		Screens.until(() -> text(a, R.id.balance).equals("账户余额：3000书橱币，0福利币"));
		assertEquals("充值成功", text(a, R.id.tvTitle));
		assertEquals("交易状态:成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWithoutAnAmountMakesNoOrder() throws Exception {
		Screens.logInNewUser();
		// recreate() rebuilds the activity after setup, as a rotation does, so the container check
		// that follows covers a restored screen.
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().recreate().get(); // turned
		// Exactly one child after recreation: the restored screen must not stack a second fragment
		// on top of the first.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
		a.findViewById(R.id.rbZhiFuBao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// btnLeft from the Alipay amount screen goes back to the method choice rather than closing
		// the activity.
		a.findViewById(R.id.btnLeft).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择充值方式", text(a, R.id.tvTitle));
		assertFalse(a.isFinishing());
		// settle(1001) answering false shows that no order was placed for the server to settle.
		assertFalse(server.settle(1001));
	}
}
