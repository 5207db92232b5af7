/*
 * Runs account, payment and booking requests against the server from ServerTestCase. The booking
 * test quotes a locked chapter, is refused for lack of balance, creates a pay order, settles it on
 * the server, then books and checks the deduction. Password and captcha logins are each tried with
 * a right and a wrong credential, and the last test covers the launch log, an unknown user and a
 * stopped server.
 */
package com.ixrevex.comp;

import com.ixrevex.ServerTestCase;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.ZheStatus;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts, paying and booking through the request layer against the server replacement. */
public class UserRequestsTest extends ServerTestCase {

	@Test
	public void vipChapterIsBookedOnlyWithBalance() {
		int u = UserUtils.createUser("m-1").getObjCode();
		// With a user but no balance, reading chapter 103 returns a price quote instead of the
		// text.
		AppBookingInfo quote = (AppBookingInfo) BookDetailUtils.GetChapterDetail(1, 103, u, 0);
		assertEquals(12, quote.Price);
		assertEquals(6, ((ZheStatus) BookDetailUtils.BookingChapter(1, 103, u, 0)).getErrStatus());

		// createNewPay only creates the order; the balance stays 0 until the server settles it.
		ZheStatus order = UserUtils.createNewPay(u, 1, 30);
		assertEquals(200, order.getErrStatus());
		assertEquals(0, ((AppUserInfo) UserUtils.getUserInfo(u)).getTotalMoney());
		assertTrue(server.settle(order.getObjCode()));
		// A second settle of the same order returns false, so a payment is credited once.
		assertFalse(server.settle(order.getObjCode()));
		AppChapterDetail bought = (AppChapterDetail) BookDetailUtils.BookingChapter(1, 103, u, 0);
		assertEquals("第三章 青石镇", bought.Title);
		assertTrue(BookDetailUtils.GetChapterDetail(1, 103, u, 0) instanceof AppChapterDetail);
		// Paying 30 gave a balance of 3000, and booking chapter 103 at a price of 12 leaves 3000 -
		// 12 = 2988; reading it again at 311 charges nothing.
		assertEquals(3000 - 12, ((AppUserInfo) UserUtils.getUserInfo(u)).getTotalMoney());

		assertEquals(12, ((AppBookingInfo) BookDetailUtils.BatchBookingGetInfo(1, 103, 10, u)).Price);
		assertEquals(1, BookDetailUtils.BatchBooking(1, 103, 10, u).getObjCode());
		assertEquals(36, ((ZheStatus) BookDetailUtils.BatchBookingGetInfo(1, 102, 10, u)).getErrStatus());
		assertEquals(9, ((ZheStatus) BookDetailUtils.BatchBookingGetInfo(5, 502, 10, u)).getObjCode());
		assertEquals(300, ((AppBookingInfo) BookDetailUtils.GetChapterDetail(10, 1003, u, 1)).Price);
	}

	@Test
	public void passwordAndPhoneLoginsRightAndWrong() {
		assertEquals(200, UserUtils.registerUser("13800000001", "secret1", "m-1").getErrStatus());
		// Registering the same phone a second time is refused with status 9.
		assertEquals(9, UserUtils.registerUser("13800000001", "secret2", "m-1").getErrStatus());
		AppUserInfo user = (AppUserInfo) UserUtils.login("13800000001", CFun.MD5("secret1"), "m-1", "");
		assertEquals("13800000001", user.getuPhone());
		assertEquals(7, ((ZheStatus) UserUtils.login("13800000001", CFun.MD5("secret2"), "m-1", "")).getErrStatus());

		// A guest asks for a captcha, then logs in with it and keeps its own account.
		int guest = UserUtils.createUser("m-1").getObjCode();
		// The three-argument login only asks for a captcha; the five-argument form submits one.
		assertEquals(200, ((ZheStatus) UserUtils.login("13900000002", "m-1", guest)).getErrStatus());
		String code = server.captcha("13900000002");
		// Picks a code that is certain to differ from the real one, whatever digits the server
		// drew.
		String wrong = code.equals("00000") ? "11111" : "00000";
		assertEquals(14, ((ZheStatus) UserUtils.login("13900000002", "m-1", wrong, guest, 0)).getErrStatus());
		assertEquals(guest, ((AppUserInfo) UserUtils.login("13900000002", "m-1", code, guest, 0)).getuId());
		int other = UserUtils.createUser("m-2").getObjCode();
		// Binding a phone already tied to the guest to another user is refused.
		assertEquals(27, UserUtils.BindMobile("13900000002", other, "m-2", "").getErrStatus());
	}

	@Test
	public void launchLogAndUnknownUsers() {
		assertEquals(200, AppTools.InstallLogo("m-1").getErrStatus());
		assertEquals(Arrays.asList("最近订阅", "2个月之前"), AppTools.GetDB());
		// An unknown user id gives a status instead of user info.
		assertEquals(8, ((ZheStatus) UserUtils.getUserInfo(99)).getErrStatus());
		assertEquals(101, ((ZheStatus) UserUtils.getPaymentLog(UserUtils.createUser("m-1").getObjCode(), 1, 20)).getErrStatus());
		server.stop();
		// With the server down, getUserInfo returns null instead of a status.
		assertNull(UserUtils.getUserInfo(1));
	}
}
