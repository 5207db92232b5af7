/*
 * Robolectric tests open ReadActivity with the extras a book page passes, then drive it by touches
 * at fractions of the content view, volume and back keys, clicks on views found in any window, and
 * menu cells found by their titles. Results are read from FileHelper's chapter files, DbHelper's
 * shelf and chapter rows, ReadSettingEntity and the user balance from UserUtils. The open chapter
 * is read from the private entity field by reflection, and most steps wait with Screens.until
 * because chapter loads, purchases and page turns finish later. Balances are counted so that 30
 * yuan paid in login makes 3000.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.readhelper.PageFactory;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.widget.ChooseDenominationDialog;
import com.ixrevex.widget.HintDialog;
import com.ixrevex.widget.OrderAddirmDialog;
import com.ixrevex.widget.RechargeWayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader as the book page, the shelf and the catalog start it, against the server replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the paging measures text with the real Paint
public class ReadActivityTest extends ServerTestCase {

	/**
	 * Tells whether a chapter's file exists for a book and chapter id, and writes local chapter
	 * files.
	 */
	private final FileHelper files = new FileHelper();

	/** A fresh install's logged-out user (id 0), or a guest account with rmb yuan of coins. */
	private int login(boolean guest, int rmb) {
		// The logged-out case stores an empty User and reports id 0.
		if (!guest) {
			UserLocal.getInstance().login(new User());
			return 0;
		}
		// A guest gets a new account; with rmb above 0, a pay order is created and the server must
		// settle it, e.g. 30 yuan gives a balance of 3000.
		int id = Screens.logInNewUser();
		if (rmb > 0)
			assertTrue(server.settle(UserUtils.createNewPay(id, 1, rmb).getObjCode()));
		return id;
	}

	/**
	 * Asks the server for the user's total money, the value the purchase tests subtract from.
	 */
	private static int balance(int u) {
		return ((AppUserInfo) UserUtils.getUserInfo(u)).getTotalMoney();
	}

	/** ReadActivity with the extras BookDetailActivity passes. */
	private ActivityController<ReadActivity> open(int bid, int cid) {
		// lastChapterId follows the tests' numbering: book 1 gives 104, and book 5 gives 504.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("cid", cid).putExtra("bid", bid).putExtra("cover", server.url() + "c.jpg")
				.putExtra("bname", "书" + bid).putExtra("bintroduce", "简介").putExtra("bookingclass", 0)
				.putExtra("author", "作者").putExtra("lastChapterId", bid * 100 + 4).putExtra("bookStatus", 1)
				.putExtra("continueread", true);
		// setup runs the activity through create, start and resume, so the first chapter load has
		// begun when this returns.
		return Robolectric.buildActivity(ReadActivity.class, intent).setup();
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = ReadActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The chapter the reader has open. */
	static IChapterEntity shown(ReadActivity a) {
		// The checked exception is wrapped so that lambdas passed to Screens.until can call this.
		try {
			return (IChapterEntity) field("entity").get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void chapterShown(ReadActivity a, int cid) {
		// shown is null until the first chapter loads, so the id is checked only after the null
		// check.
		Screens.until(() -> shown(a) != null && shown(a).ID == cid);
	}

	/**
	 * Coordinates are fractions of the content root: 0.9, 0.9 turns forward in these tests, and
	 * 0.5, 0.5 opens the menu. DOWN and UP at the same point 10 ms apart form a short tap; idle
	 * lets the result settle.
	 */
	private static void tap(ReadActivity a, float fx, float fy) {
		View w = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		float x = w.getWidth() * fx, y = w.getHeight() * fy;
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();
	}

	/** Turns pages forward by touch until chapter cid shows. */
	private static void readOnTo(ReadActivity a, int cid) {
		// At most 30 taps; if cid is not reached by then, chapterShown keeps waiting and fails the
		// test.
		for (int i = 0; i < 30 && (shown(a) == null || shown(a).ID != cid); i++)
			tap(a, 0.9f, 0.9f);
		chapterShown(a, cid);
	}

	/** The views of every window: the activity, its dialogs and popups. */
	private static List<View> views(Context c) {
		List<View> all = new ArrayList<View>();
		// Each root is one window: the activity, a dialog or a popup. Walking from the last one
		// puts the latest window's views first, so find and text prefer the topmost match.
		List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (int i = roots.size() - 1; i >= 0; i--) // the latest window first
			collect(roots.get(i), all);
		return all;
	}

	private static void collect(View v, List<View> all) {
		// Only shown views are kept, but hidden groups are still walked; their children fail
		// isShown too, so they add nothing.
		if (v.isShown())
			all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), all);
	}

	/**
	 * The first shown view with the id, topmost window first; null when none exists.
	 */
	private static View find(Context c, int id) {
		for (View v : views(c))
			if (v.getId() == id)
				return v;
		return null;
	}

	/**
	 * Fails with the id's resource name, which tells more than a null pointer would.
	 */
	private static View view(Context c, int id) {
		View v = find(c, id);
		if (v == null)
			throw new AssertionError("no view " + c.getResources().getResourceEntryName(id));
		return v;
	}

	/**
	 * Matches the whole text exactly; the first shown match wins.
	 */
	private static View text(Context c, String text) {
		for (View v : views(c))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return v;
		throw new AssertionError("no text " + text);
	}

	private static void click(Context c, int id) {
		view(c, id).performClick();
		Screens.idle();
	}

	/** Taps a menu cell (SettingMenuAdapter's grid) by its title. */
	private static void menu(Context c, String title) {
		// Climbs from the title to the cell that is a direct child of the grid, since
		// getPositionForView needs that child; the position is passed as the item id as well.
		View cell = text(c, title);
		while (!(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		AdapterView<?> grid = (AdapterView<?>) cell.getParent();
		int position = grid.getPositionForView(cell);
		grid.performItemClick(cell, position, position);
		Screens.idle();
	}

	/**
	 * The latest dialog may already be dismissed, so callers check isShowing where it matters.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensAtAChapterFromTheServerThenFromItsFileAndPrefetchesAfterAFreeOne() throws Exception {
		login(false, 0);
		ActivityController<ReadActivity> c = open(1, 101);
		chapterShown(c.get(), 101);
		// Opening chapter 101 from the server stores its file and a row that links 102 as the next
		// chapter.
		assertTrue(files.isExist(1, 101));
		assertEquals("102", DbHelper.Instance(c.get()).selectChapter(101).NextChapterId);
		// free chapter 101 prefetches 102, and stops at VIP 103 (a quote, not a text)
		Screens.until(() -> files.isExist(1, 102));
		assertFalse(files.isExist(1, 103));
		c.pause().stop().destroy();

		// With the server stopped, the second open can use only the file and row that were cached,
		// chapter name included.
		server.stop();
		ReadActivity again = open(1, 102).get();
		chapterShown(again, 102);
		assertEquals("第二章 渡口夜雨", shown(again).ChapterName);
	}

	@Test
	public void turnsPagesByTouchAndVolumeKeysAcrossChapters() throws Exception {
		login(false, 0);
		ReadActivity a = open(1, 101).get();
		chapterShown(a, 101);
		readOnTo(a, 102);
		// At most 10 volume-up presses, stopping as soon as the chapter is no longer 102.
		for (int i = 0; i < 10 && shown(a).ID == 102; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		}
		chapterShown(a, 101); // its last page
		// From 101's last page, one volume-down press turns forward into 102.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		chapterShown(a, 102);
	}

	@Test
	public void continuesAtTheShelfChapterLikesItAndSavesThePositionOnPause() throws Exception {
		// Another user likes chapter 102 first, so its count starts at 1, and this user's like
		// must raise it to 2.
		int other = UserUtils.createUser("m-2").getObjCode();
		assertEquals(200, UserUtils.UserFlowerSendChapter(other, 1, 102).getErrStatus());
		login(true, 0);
		DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
		// The shelf row says chapter 102, so continuing opens 102 even though the intent asks for
		// 101.
		db.setBookShelf(1, "作者", "书1", 102, 0, "第二章 渡口夜雨", server.url() + "c.jpg", 0f, new Date(), true);
		ActivityController<ReadActivity> c = open(1, 101);
		final ReadActivity a = c.get();
		chapterShown(a, 102);
		// the like count shows under the chapter's short last page, the count of the chapter opened
		for (int i = 0; i < 10 && find(a, R.id.fTotal) == null; i++)
			tap(a, 0.9f, 0.9f);
		assertEquals("1", ((TextView) view(a, R.id.fTotal)).getText().toString());
		click(a, R.id.btn_flw);
		Screens.until(() -> "2".equals(((TextView) view(a, R.id.fTotal)).getText().toString()));
		// The like is also recorded locally for book 1, chapter 102.
		assertTrue(files.chapterFllowed(1, 102));

		// Pausing writes the open chapter and the reading position to the shelf row; the position
		// is above 0 because the test paged to the chapter's end.
		c.pause();
		assertEquals(102, db.getBookShelf(1).getChapterid());
		assertTrue(db.getBookShelf(1).getPos() > 0);
	}

	@Test
	public void buysAVipChapterWithTheBalanceThenAutoBuysTheNext() throws Exception {
		int u = login(true, 30);
		DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
		// The shelf row puts reading at VIP chapter 103, which is quoted before it is shown.
		db.setBookShelf(1, "作者", "书1", 103, 0, "第三章 青石镇", server.url() + "c.jpg", 0f, new Date(), true);
		ReadActivity a = open(1, 103).get();
		Screens.until(() -> dialog() instanceof OrderAddirmDialog && dialog().isShowing());
		Dialog order = dialog();
		assertTrue(((TextView) view(a, R.id.name)).getText().toString().contains("第三章 青石镇"));
		click(a, R.id.btnBuy); // auto-buy is ticked
		chapterShown(a, 103);
		assertFalse(order.isShowing());
		// Worked case: 3000 minus 12 for chapter 103 leaves 2988.
		assertEquals(3000 - 12, balance(u));
		// Buying marks the shelf row as holding a bought VIP chapter.
		assertEquals(1, db.getBookShelf(1).getShowviped());
		// With auto-buy ticked, reaching 104 buys it without the dialog: 3000 - 24 leaves 2976.
		readOnTo(a, 104);
		assertEquals(3000 - 24, balance(u));
		assertFalse(order.isShowing());
	}

	@Test
	public void aPurchaseRefusedOnAShortBalanceLeadsToARechargeThatStaysUnpaid() throws Exception {
		int u = login(true, 30);
		ReadActivity a = open(1, 103).get();
		Screens.until(() -> dialog() instanceof OrderAddirmDialog);
		// Spending all 3000 after the quote makes the purchase fail on a short balance.
		assertEquals(200, UserUtils.UserSupportSend(u, 2, 3000).getErrStatus()); // spent meanwhile
		click(a, R.id.btnBuy);
		Screens.until(() -> dialog() instanceof RechargeWayDialog && dialog().isShowing());
		// Choosing a pay method replaces the sheet with the amount dialog titled for that method.
		click(a, R.id.rbZhiFuBao);
		assertTrue(dialog() instanceof ChooseDenominationDialog);
		assertEquals("支付宝充值", ((TextView) view(a, R.id.tvTitle)).getText().toString());
		// The payment is never settled, so the toast reports failure, the balance stays 0 and
		// chapter 103 is never written.
		click(a, R.id.money_30);
		Screens.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, balance(u));
		assertFalse(files.isExist(1, 103));
	}

	@Test
	public void aChapterThatNeedsALoginOpensTheLoginAndResumesAfterIt() throws Exception {
		UserLocal.getInstance().logout(); // no user stored yet, as right after a fresh install
		ReadActivity a = open(1, 103).get();
		// The login is started for a result, so it is looked for in the for-result queue.
		Screens.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent loginIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivityOther.class.getName(), loginIntent.getComponent().getClassName());
		// Cancelling leaves no user, and the reader waits for a second result.
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_CANCELED, null); // still no user
		login(true, 0); // the login screen stores the user it logged in
		// Result code 102, after the user is stored, makes the reader quote the chapter again.
		shadowOf(a).receiveResult(loginIntent, 102, null);
		// now the chapter is quoted; with no coins that is the recharge sheet
		Screens.until(() -> dialog() instanceof RechargeWayDialog && dialog().isShowing());
	}

	@Test
	public void theMenusShelveSeekTurnChaptersSwitchNightOpenTheCatalogShareAndClose() throws Exception {
		login(false, 0);
		StringBuilder text = new StringBuilder();
		// Twenty lines give chapter 102 more than one page.
		for (int i = 0; i < 20; i++)
			text.append("渡口的雨下了一整夜。\n");
		files.createLocalChapter(1, 102, text.toString()); // a longer chapter 102, cached
		// The row gives the reader chapter 102's name and its neighbours 101 and 103 without the
		// server.
		IChapterEntity row = new IChapterEntity();
		row.ID = 102;
		row.BookID = 1;
		row.ChapterName = "第二章 渡口夜雨";
		row.PreviousChapterId = "101";
		row.NextChapterId = "103";
		DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
		db.insertChapter(row);
		ActivityController<ReadActivity> c = open(1, 101);
		ReadActivity a = c.get();
		chapterShown(a, 101);
		tap(a, 0.9f, 0.9f); // past the title page
		// Opens the menu, whose shelving button stores the book at the chapter on screen, 101.
		tap(a, 0.5f, 0.5f);
		click(a, R.id.btnBookFav);
		assertEquals(101, db.getBookShelf(1).getChapterid());

		tap(a, 0.5f, 0.5f);
		((SeekBar) view(a, R.id.progressSeekBar)).setProgress(50);
		// pause writes the position; 50 percent is expected to store 119 / 2, which is 59 in
		// integer division.
		c.pause().resume();
		assertEquals(119 / 2, db.getBookShelf(1).getPos());
		// The next button opens 102 at its start, so the stored position is 0.
		click(a, R.id.processNext);
		chapterShown(a, 102);
		c.pause().resume();
		assertEquals(102, db.getBookShelf(1).getChapterid());
		assertEquals(0, db.getBookShelf(1).getPos()); // at its start, title included
		click(a, R.id.processPre);
		chapterShown(a, 101);

		// Each title toggles night mode, and the setting is read back from a fresh entity.
		menu(a, "夜间");
		assertTrue(new ReadSettingEntity(a).IsOnNightMode());
		menu(a, "日间");
		assertFalse(new ReadSettingEntity(a).IsOnNightMode());
		// The catalog opens at the current chapter, 101, with isRead set.
		menu(a, "目录");
		Intent catalog = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailChapterMoreActivity.class.getName(), catalog.getComponent().getClassName());
		assertEquals(101, catalog.getIntExtra("cid", 0));
		assertTrue(catalog.getBooleanExtra("isRead", false));

		tap(a, 0.5f, 0.5f);
		click(a, R.id.btnShare);
		assertTrue(dialog().isShowing());
		dialog().dismiss();
		tap(a, 0.5f, 0.5f);
		click(a, R.id.btnLeft);
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h1600dp-xhdpi") // 3200 px: at speed 10 the auto-read step rounds to 0 ms
	public void theSettingsMenuSetsFontBrightnessBackgroundSpacingTurnStyleAutoReadAndMore() throws Exception {
		login(false, 0);
		ReadActivity a = open(1, 101).get();
		chapterShown(a, 101);
		// Read before the menu opens, to prove that opening it alone leaves the spacing unchanged.
		int spacing = new ReadSettingEntity(a).getVerticalSpacing();
		tap(a, 0.5f, 0.5f);
		menu(a, "设置");
		assertEquals(spacing, new ReadSettingEntity(a).getVerticalSpacing()); // opening changes nothing
		int step = new ReadSettingEntity(a).fontSizeStep;
		click(a, R.id.fontSizeAdd);
		assertEquals(step + 1, new ReadSettingEntity(a).fontSizeStep);
		((SeekBar) view(a, R.id.brightnesssSeekBar)).setProgress(51);
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		click(a, R.id.rbBg2);
		assertEquals(R.color.read_bg2, new ReadSettingEntity(a).getBackgroudImage());
		// The fifth background switches to night mode.
		click(a, R.id.rbBg5);
		assertTrue(new ReadSettingEntity(a).IsOnNightMode());
		click(a, R.id.rbLine3);
		assertEquals(90, new ReadSettingEntity(a).getVerticalSpacing());
		menu(a, "翻页方式");
		// The third style is stored as turn mode 2.
		click(a, R.id.style3);
		assertEquals(2, new ReadSettingEntity(a).getChangePage());
		menu(a, "更多");
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), more.getComponent().getClassName());
		assertTrue(more.hasExtra("isFull"));

		tap(a, 0.5f, 0.5f);
		menu(a, "设置");
		menu(a, "自动阅读");
		// Auto reading keeps the screen on through the window flag.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// at the page's end the scroll turns the page on the main thread, which owns the page factory
		PageFactory pages = (PageFactory) field("pagefactory").get(a);
		int begin = pages.getBeginPostion(), chapter = shown(a).ID;
		// Puts the scroll one pixel short of the screen height, so the next step reaches the
		// page's end.
		field("playheight").setInt(a, field("screenHeight").getInt(a) - 1);
		// For 300 ms of real time, without the main looper running, the page stays put;
		// Screens.until then lets the posted turn happen.
		Thread.sleep(300);
		assertEquals(begin, pages.getBeginPostion());
		assertEquals(chapter, shown(a).ID);
		Screens.until(() -> pages.getBeginPostion() != begin || shown(a).ID != chapter);
		tap(a, 0.5f, 0.5f); // while scrolling a tap opens the speed bar
		((SeekBar) view(a, R.id.autoReadSeekBar)).setProgress(10);
		// The speed bar stores its progress as the auto-play time.
		assertEquals(10, new ReadSettingEntity(a).getAutoPlayTime());
		click(a, R.id.TextCancelAutoRead);
		// Cancelling removes the speed bar from every window.
		assertNull(find(a, R.id.autoReadSeekBar));
	}

	@Test
	public void leavingAsksToShelveTheBookHintsOnceAndLimitedFreeFilesGoOnDestroy() throws Exception {
		login(false, 0);
		ActivityController<ReadActivity> c = open(5, 503); // limited-free VIP chapter
		chapterShown(c.get(), 503);
		// The hint dialog is posted with a delay, so one second of main-looper time is run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(dialog() instanceof HintDialog && dialog().isShowing());
		dialog().dismiss();
		// The limited-free chapter's file exists while it is being read.
		assertTrue(files.isExist(5, 503));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back asks about shelving the book; OK shelves it at 503 and finishes.
		click(c.get(), R.id.btn_ok);
		assertTrue(c.get().isFinishing());
		assertEquals(503, DbHelper.Instance(c.get()).getBookShelf(5).getChapterid());
		// Destroying removes the limited-free chapter's file and row; the file is deleted later,
		// hence the poll.
		c.pause().stop().destroy();
		Screens.until(() -> !files.isExist(5, 503));
		assertNull(DbHelper.Instance(RuntimeEnvironment.getApplication()).selectChapter(503));

		ActivityController<ReadActivity> again = open(5, 503);
		chapterShown(again.get(), 503);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The hint does not come back on a second open.
		assertFalse(dialog() instanceof HintDialog && dialog().isShowing());
		again.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The book is now shelved, so back finishes at once with no question.
		assertTrue(again.get().isFinishing()); // on the shelf now: no question
	}

	@Test
	public void theTopMenuBatchBuysTheFollowingChaptersAfterAQuote() throws Exception {
		final int u = login(true, 30);
		final ReadActivity a = open(1, 102).get();
		chapterShown(a, 102);
		tap(a, 0.5f, 0.5f);
		click(a, R.id.buyMore);
		// Waits for the quote; 24 is the price of the two following chapters at 12 each.
		Screens.until(() -> ((TextView) view(a, R.id.price)).getText().toString().contains("24"));
		click(a, R.id.buttonConfirm);
		Screens.until(() -> "成功订阅2章".equals(ShadowToast.getTextOfLatestToast()));
		// Two chapters bought: 3000 - 24 leaves 2976.
		assertEquals(3000 - 24, balance(u));
	}
}
