/*
 * Robolectric tests drive MainActivity through MainScreens, which starts it and reads the shelf
 * grid, and through Screens, which polls for conditions. They then check the intents the activity
 * starts, the dialogs and toasts it shows, and what DbHelper, CatalogLocal and the setting
 * entities hold afterwards. Each test opens its own activity and reads data from the inherited
 * `server` field. The two dialog helpers pick, among every dialog recorded as shown, the one still
 * showing that holds a given view id, so stacked dialogs can be told apart.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.fragment.BookClassFragment;
import com.ixrevex.fragment.BookStoreFragment;
import com.ixrevex.fragment.MyFragment;
import com.ixrevex.fragment.RankFragment;
import com.ixrevex.fragment.SearchFragment;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.readhelper.PageFactory;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.widget.HintDialog;
import com.lornenor.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the shelf and its menu, and the store menu it slides open. */
public class MainActivityTest extends ServerTestCase {

	/**
	 * The GridView inside the shelf's pull-to-refresh wrapper; its adapter positions are the
	 * shelved books followed by the store tile.
	 */
	private static GridView grid(MainActivity main) {
		return MainScreens.shelfView(main).getRefreshableView();
	}

	/** The showing dialog that holds the view id. */
	private static Dialog dialog(int id) {
		// Dismissed dialogs stay in ShadowDialog's list, so isShowing filters them out; if two
		// showing dialogs hold the id, the first one listed wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(id) != null)
				return dialog;
		// Callers poll or assert on this null, as restore and the agreement test do.
		return null;
	}

	/**
	 * With no matching dialog, dialog returns null and this line throws NullPointerException, so
	 * the test fails at the tap itself.
	 */
	private static void tap(int id) {
		dialog(id).findViewById(id).performClick();
	}

	@Test
	public void pullDownMarksBooksWithNewChapters() {
		MainActivity main = MainScreens.open(true);
		// the last check saw chapter 202 as book 2's newest; the server now has 204
		DbHelper.Instance(main).updateBookShelfNeedUpdate(2, 0, 202);
		// Starts the refresh as a pull-down would; its result arrives later, so both outcomes
		// below are polled with Screens.until instead of asserted once.
		MainScreens.shelfView(main).doPullRefreshing(false, 0);
		// Waits first for the database flag, then for the marker on the tile at the book's current
		// shelf position.
		Screens.until(() -> DbHelper.Instance(main).getBookShelf(2).getShowNewStatus() == 1);
		int position = MainScreens.shelf(main).indexOf("星河炼体诀");
		Screens.until(() -> grid(main).getChildAt(position).findViewById(R.id.newChapterHave).isShown());
	}

	@Test
	public void shelfBookOpensTheReaderOrItsPageAndTheLastTileTheStore() {
		// Uses start instead of open because the test needs the controller to pause and resume the
		// activity.
		ActivityController<MainActivity> running = MainScreens.start(true);
		MainActivity main = running.get();
		GridView grid = grid(main);
		// The expected bid and cid come from the ShelfEntity at position 0, so the test does not
		// depend on which book sorts first.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent read = shadowOf(main).getNextStartedActivity();
		ShelfEntity book = (ShelfEntity) grid.getItemAtPosition(0);
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(book.getBookid(), read.getIntExtra("bid", 0));
		assertEquals(book.getChapterid(), read.getIntExtra("cid", 0));
		assertTrue(read.getBooleanExtra("continueread", false));

		// a book shelved before any chapter was known opens its page
		DbHelper.Instance(main).setBookShelf(9, "作者", "桃花渡", 0, 0, "", "", 0, new Date(), true);
		// With this flag set, the pause/resume cycle below is how the test gets the shelf to show
		// book 9.
		MApplication.isBookshelfChange = true;
		running.pause().resume();
		// The position is read after the reload, because the new book shifts the grid.
		int shelved = MainScreens.shelf(main).indexOf("桃花渡");
		// Lets the grown grid lay out its children before their visibility is checked.
		Screens.idle();
		for (int i = 0; i < grid.getCount() - 1; i++) // the grown grid's tiles keep their books' names
			assertTrue(grid.getChildAt(i).findViewById(R.id.bookname).isShown());
		assertTrue(grid.getChildAt(grid.getCount() - 1).findViewById(R.id.bImg).isShown()); // and the store's cover
		grid.performItemClick(grid.getChildAt(shelved), shelved, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9, detail.getIntExtra("bid", 0));

		// The last position is the store tile; the menu opens at once, but the store fragment's
		// view appears later, hence the wait.
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, 0);
		assertTrue(main.isMenuShowing());
		Screens.until(() -> MainScreens.store(main) != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore) instanceof BookStoreFragment);
	}

	@Test
	public void bannerFlipsThroughTheNoticesAndOpensTheBook() {
		MainActivity main = MainScreens.open(true);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewfli);
		// Waits until the flipper holds the five notices the test expects from the server.
		Screens.until(() -> flipper.getChildCount() == 5);
		TextView first = (TextView) flipper.getChildAt(0);
		assertEquals("好书推荐：《星河炼体诀》", first.getText().toString());
		// The first notice names book 2, and clicking it opens that book's detail page.
		first.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("bid", 0));
	}

	@Test
	public void longPressDeletesTheChosenBooks() {
		MainActivity main = MainScreens.open(false); // book ids 6 to 8, shelf rows 1 to 3
		GridView grid = grid(main);
		// Positions 0 and 2 are deleted below, so this name is the only book left.
		String kept = MainScreens.shelf(main).get(1);
		int deleted = ((ShelfEntity) grid.getItemAtPosition(0)).getBookid();
		// Caches an empty catalog for the deleted book so the last assertion can show that
		// deleting it also drops its cached catalog.
		CatalogLocal.getInstance().setCatalog(deleted, new ArrayList<AppChapterItem>()); // its cached catalog
		// Calls the listener directly to enter the choosing mode with position 0 picked; idle lets
		// that layout appear before the second tap.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Screens.idle();
		grid.getChildAt(2).performClick(); // a second book joins the choice
		// The delete button counts the chosen books: two here.
		assertEquals("删除(2)", ((TextView) main.findViewById(R.id.btnDelete)).getText().toString());
		main.findViewById(R.id.btnDelete).performClick();
		tap(R.id.btn_ok);
		// Worked case: the shelf [b0, kept, b2, null] minus positions 0 and 2 leaves [kept, null],
		// the null being the store tile.
		assertEquals(Arrays.asList(kept, null), MainScreens.shelf(main));
		assertEquals(1, DbHelper.Instance(main).getShelfListFav().size());
		assertFalse(CatalogLocal.getInstance().isExist(deleted));
		assertEquals(View.GONE, main.findViewById(R.id.delLayout).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the reader pages with the real Paint
	public void importsATxtFileAsALocalBookThatTheReaderOpens() throws Exception {
		MainActivity main = MainScreens.open(true);
		// Opens the top menu, then calls the pick handler directly with a null view.
		main.findViewById(R.id.top_more).performClick();
		main.selectPick(null);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("text/plain", pick.getType());
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "已删除.txt"); // can't be read
		// Delivers a picker answer for a file that does not exist; the latest toast must be the
		// failure one, and no shelf row may carry its name.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		assertEquals("传书失败", ShadowToast.getTextOfLatestToast());
		for (ShelfEntity e : DbHelper.Instance(main).getShelfListFav())
			assertFalse(e.getBookname().equals("已删除.txt"));
		// pickers answer with a content uri
		Uri txt = Uri.parse("content://com.android.providers.downloads.documents/document/" + Uri.encode("我的小说.txt"));
		// Makes the content resolver return these bytes for the uri, standing in for the document
		// provider.
		shadowOf(main.getContentResolver()).registerInputStream(txt,
				new ByteArrayInputStream("第一章 开始\n很久很久以前".getBytes(StandardCharsets.UTF_8)));
		// This time the import succeeds and the latest toast changes to the success one.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(txt));
		assertEquals("传书成功", ShadowToast.getTextOfLatestToast());
		ShelfEntity book = null;
		for (ShelfEntity e : DbHelper.Instance(main).getShelfListFav())
			if ("我的小说.txt".equals(e.getBookname()))
				book = e;
		// Imported text gets chapter id 99999, and its bytes are copied unchanged into the
		// FileHelper path for that book and chapter.
		assertEquals(99999, book.getChapterid());
		assertEquals("第一章 开始\n很久很久以前", new String(Files.readAllBytes(
				new File(new FileHelper().getFilePath(book.getBookid(), 99999)).toPath()), StandardCharsets.UTF_8));

		Screens.until(() -> MainScreens.shelf(main).contains("我的小说.txt")); // once the shelf's update check is back
		int position = MainScreens.shelf(main).indexOf("我的小说.txt");
		grid(main).performItemClick(grid(main).getChildAt(position), position, 0);
		// Robolectric does not start the next activity by itself, so the reader is built from the
		// intent the tile click recorded.
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Screens.until(() -> ReadActivityTest.shown(read) != null && ReadActivityTest.shown(read).ID == 99999);
		// pagefactory is private, so it is read by reflection; a begin position of 0 means paging
		// starts at the text's first character.
		Field pages = ReadActivity.class.getDeclaredField("pagefactory");
		pages.setAccessible(true);
		assertEquals(0, ((PageFactory) pages.get(read)).getBeginPostion()); // from its first character
	}

	@Test
	public void nightModeCoversBothScreensAndIsKept() {
		MainActivity main = MainScreens.open(true);
		main.findViewById(R.id.dayornightnight).performClick();
		// The second cover is checked with getVisibility only, since isShown would also require
		// all its parents to be visible.
		assertTrue(main.findViewById(R.id.dayNightCover).isShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.dayNightCover1).getVisibility());
		// A freshly built ReadSettingEntity proves the night status is stored, not only shown.
		assertTrue(new ReadSettingEntity(main).GetNightStatus());
		main.findViewById(R.id.dayornightday).performClick();
		assertFalse(main.findViewById(R.id.dayNightCover).isShown());
		assertFalse(new ReadSettingEntity(main).GetNightStatus());
	}

	@Test
	public void shelfIsBackedUpAndRestoredFromTheCloud() {
		MainActivity main = MainScreens.open(true);
		// Opens the cloud dialog; before logInNewUser, backing up only produces a toast.
		main.loadCloundInfo(null);
		tap(R.id.TextBackUp);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		Screens.logInNewUser();
		// The new user has no backup, so the restore must change nothing: 4 entries, the store
		// tile included.
		restore(main, R.id.TextDelFav);
		assertEquals("之前没有备份书架", ShadowToast.getTextOfLatestToast());
		assertEquals(4, MainScreens.shelf(main).size()); // nothing wiped

		main.loadCloundInfo(null);
		tap(R.id.TextBackUp);
		// The upload completes later, so the test polls for its toast.
		Screens.until(() -> "书架上传完毕".equals(ShadowToast.getTextOfLatestToast()));
		// The set keeps the null store tile, which every later shelf also holds.
		Set<String> backedUp = new HashSet<String>(MainScreens.shelf(main));
		// Removing book 2 and adding book 5 makes merging and replacing give different shelves.
		DbHelper.Instance(main).deleteShelfBook(2);
		DbHelper.Instance(main).setBookShelf(5, "作者", "木鸢记", 501, 0, "", "", 0, new Date(), true);
		restore(main, R.id.TextNoDel); // kept beside the shelf
		assertEquals("书架恢复完成", ShadowToast.getTextOfLatestToast());
		// Worked case: the backup's 4 entries, book 2 among them, plus the new book make 5 after
		// merging; replacing returns exactly the backed-up 4.
		Set<String> merged = new HashSet<String>(backedUp);
		merged.add("木鸢记");
		// books stored in the same second may come in either order
		assertEquals(merged, new HashSet<String>(MainScreens.shelf(main)));
		assertEquals(5, MainScreens.shelf(main).size());
		restore(main, R.id.TextDelFav); // in place of the shelf
		assertEquals(backedUp, new HashSet<String>(MainScreens.shelf(main)));
		assertEquals(4, MainScreens.shelf(main).size());
	}

	/**
	 * Opens the cloud dialog, taps restore, waits for the dialog offering the two restore ways,
	 * then taps the chosen one.
	 */
	private static void restore(MainActivity main, int how) {
		main.loadCloundInfo(null);
		tap(R.id.TextRecover);
		Screens.until(() -> dialog(how) != null);
		tap(how);
	}

	@Test
	public void bottomBarOpensEachTabOfTheStoreMenu() {
		MainActivity main = MainScreens.open(false);
		// Each row holds the button to click, the fragment class expected in the store container,
		// and the title it must show.
		Object[][] tabs = { { R.id.main_radio_bookstore, BookStoreFragment.class, "书城" },
				{ R.id.main_radio_classify, BookClassFragment.class, "分类" },
				{ R.id.main_radio_ranking, RankFragment.class, "排行" }, { R.id.main_radio_my, MyFragment.class, "我的" },
				{ R.id.top_search, SearchFragment.class, "搜索" } };
		// The menu is closed at the end of each pass, so every button is checked opening it from
		// the shelf.
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			Screens.idle();
			assertTrue(main.isMenuShowing());
			assertEquals(tab[1], main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore).getClass());
			assertEquals(tab[2], ((TextView) main.findViewById(R.id.menuLayout).findViewById(R.id.tvTitle)).getText());
			main.findViewById(R.id.btnRight).performClick(); // 书架
			assertFalse(main.isMenuShowing());
		}
	}

	@Test
	public void myPageCreatesAGuestShowsItsCoinsAndUnreadNotesAndOpensItsEntries() {
		MainActivity main = MainScreens.open(true);
		main.findViewById(R.id.main_radio_my).performClick();
		Screens.idle();
		View my = MainScreens.store(main);
		my.findViewById(R.id.userInfo).performClick(); // no account yet: the ways to sign in
		assertEquals(LoginActivityOther.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Creating a guest makes the coin line show zero coins and hides the create button.
		my.findViewById(R.id.btnCreateUser).performClick();
		TextView coins = (TextView) my.findViewById(R.id.tvCoin);
		String none = String.format(main.getString(R.string.coin), 0, 0);
		Screens.until(() -> none.equals(coins.getText().toString()));
		// Read after the coin text shows, when the new user is stored.
		int uid = UserLocal.getInstance().getUser().getId();
		assertEquals(View.GONE, my.findViewById(R.id.btnCreateUser).getVisibility());

		// an answered feedback leaves one unread note, shown after a pull-down on the page and in the footer
		UserUtils.replyMessage("书签不见了", uid, "m-1");
		server.answerFeedback(1, "已修复");
		((PullToRefreshScrollView) ((FrameLayout) my.findViewById(R.id.container)).getChildAt(0)).doPullRefreshing(false, 0);
		Screens.until(() -> my.findViewById(R.id.tvNoteMessage).isShown());
		assertEquals("1", ((TextView) my.findViewById(R.id.tvNoteMessage)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tvFootShowMessage)).getText().toString());

		// Each row pairs an entry's view id with the activity it must start.
		Object[][] entries = { { R.id.userSign, SignActivity.class }, { R.id.recharge, RechargeActivity.class },
				{ R.id.myOrder, OrderHistoryActivity.class }, { R.id.payHistory, PayHistoryActivity.class },
				{ R.id.myComment, MyCommentActivity.class }, { R.id.feedback, FeedBackActivity.class },
				{ R.id.myTask, MyWelfareActivity.class }, { R.id.sex, UserBookPreference.class } };
		for (Object[] entry : entries) {
			my.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void firstVisitShowsTheHintOnceTheCoversLoadAndStartsTheCache() {
		MainActivity main = MainScreens.open(true);
		// The hint appears only after an asynchronous load, so the latest dialog is polled.
		Screens.until(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
		// The first-shelf flag is already cleared once the hint shows.
		assertFalse(CommonLocal.getInstance().isFirstBookshelf());
		// Skips other started services until the cache action; if none has it, cache ends null and
		// the next line throws.
		Intent cache = shadowOf(main).getNextStartedService();
		while (cache != null && !"com.ixrevex.service.action.CACHEBOOK_SERVICE".equals(cache.getAction()))
			cache = shadowOf(main).getNextStartedService();
		// The cache intent names the app's own package.
		assertEquals(main.getPackageName(), cache.getPackage());
	}

	@Test
	public void startOffersANewerReleaseForDownload() {
		// Set before the activity opens, because the version check runs at start.
		server.setNewestVersion(2, "1.1");
		MainActivity main = MainScreens.open(true);
		Screens.until(() -> dialog(R.id.btnUpdate) != null);
		assertEquals("发现新版本 1.1，是否更新？",
				((TextView) dialog(R.id.btnUpdate).findViewById(R.id.tvMessage)).getText().toString());
		tap(R.id.btnUpdate);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download uri is the server's url followed by an apk name carrying the version.
		assertEquals(server.url() + "download/ixrevex-1.1.apk", download.getDataString());
	}

	@Test
	public void backClosesTheMenuThenAsksBeforeLeaving() {
		MainActivity main = MainScreens.open(true);
		main.findViewById(R.id.main_radio_bookstore).performClick();
		// The first back press only closes the store menu that the click opened.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isMenuShowing());
		// With the menu closed, the second press shows the exit dialog, and its OK finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_exit_app),
				((TextView) dialog(R.id.btn_ok).findViewById(R.id.tvMessage)).getText().toString());
		tap(R.id.btn_ok);
		assertTrue(main.isFinishing());
	}

	@Test
	public void agreementAskedUntilAcceptedAndItsLinksOpenTheTwoPages() {
		MainActivity main = MainScreens.open(true);
		// Runs the main looper's delayed posts; the agreement dialog shows within 2000 ms of
		// start.
		MainScreens.later(2000);
		TextView text = (TextView) dialog(R.id.txtAgreement).findViewById(R.id.txtAgreement);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// Links are taken in span order: the first opens browserActivity with showinfo 1, the
		// second with 2; they start from the application context, hence its shadow.
		for (int i = 0; i < links.length; i++) {
			links[i].onClick(text);
			Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(browserActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(i + 1, page.getIntExtra("showinfo", 0));
		}
		assertEquals(2, links.length);
		// Declining leaves the agreement unset, so the next start asks again.
		tap(R.id.btnNext);
		assertFalse(new UserSettingEntity(main).myAgreement);
		main = MainScreens.open(true);
		MainScreens.later(2000);
		tap(R.id.btnOk);
		assertTrue(new UserSettingEntity(main).myAgreement);
		// Once accepted, a third start shows no agreement dialog.
		MainScreens.open(true);
		MainScreens.later(2000);
		assertEquals(null, dialog(R.id.btnOk));
	}
}
