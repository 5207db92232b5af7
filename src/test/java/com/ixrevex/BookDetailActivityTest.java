/*
 * Robolectric tests of the book page, backed by the server from ServerTestCase. start launches
 * BookDetailActivity with a bid extra, open also waits until the book has loaded, and
 * Screens.until polls for results that arrive asynchronously. Each test covers one area: the
 * book's fields and related books, intro folding, errors and retry, the night cover, the shelf,
 * the read and catalog intents, comments, support with login and recharge, sharing, and the way
 * back to the main screen. A login is simulated by Screens.logInNewUser, followed by answer(102)
 * to the page's request.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book page, as every list opens it: BookDetailActivity with the book's bid. */
public class BookDetailActivityTest extends ServerTestCase {

	/**
	 * Controller of the page started last; answer drives its lifecycle, so it must be the page
	 * that is waiting for a result.
	 */
	private ActivityController<BookDetailActivity> controller;

	private BookDetailActivity start(int bid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		// setup runs create, start and resume, but doesn't wait for the page's network load.
		controller = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
		return controller.get();
	}

	private BookDetailActivity open(int bid) {
		BookDetailActivity page = start(bid);
		// scrollPanel shows once the book has loaded; the error test uses start alone because in
		// that case it never shows.
		Screens.until(() -> page.findViewById(R.id.scrollPanel).isShown());
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Answers the screen's last request for a result, as the framework does: paused, answered, resumed. */
	private void answer(int resultCode) {
		// Throws if the page started nothing for a result, so call it only after the click that
		// asks for a login or a recharge.
		ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
		controller.pause();
		shadowOf(controller.get()).receiveResult(request.intent, resultCode, null);
		controller.resume();
	}

	private static Dialog support() {
		// Finds the support dialog among the shown ones by its btnGoPay; it is null until that
		// dialog appears, so callers poll it.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(R.id.btnGoPay) != null)
				return dialog;
		return null;
	}

	@Test
	public void pageShowsTheBookAndPagesItsRelatedBooks() {
		BookDetailActivity page = open(1);
		assertEquals("青冥剑录", text(page, R.id.bookName));
		assertEquals("作者：江山客", text(page, R.id.bookAuthor));
		assertEquals("共4章", text(page, R.id.bookTotalChapter));
		assertEquals("类别：武侠", text(page, R.id.bookBClass));
		assertEquals("字数：1320000", text(page, R.id.bookWords));
		assertEquals("已完结", text(page, R.id.bookStatus));
		GridView related = (GridView) page.findViewById(R.id.relateBookList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < related.getCount(); i++)
			names.add(((AppBookDetail) related.getItemAtPosition(i)).getName());
		// The first page of related books holds these three; btnMoreRelateBook replaces them with
		// the next page, whose first entry is then clicked, so 5 is that book's bid.
		assertEquals(Arrays.asList("星河炼体诀", "大荒界主", "逆流人生"), names);
		page.findViewById(R.id.btnMoreRelateBook).performClick();
		assertEquals("木鸢记", ((AppBookDetail) related.getItemAtPosition(0)).getName());
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertEquals(5, shadowOf(page).getNextStartedActivity().getIntExtra("bid", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the intro's lines are counted as drawn
	public void longIntroFoldsToFourLinesAndUnfolds() {
		BookDetailActivity page = open(12);
		TextView intro = (TextView) page.findViewById(R.id.bookDesc);
		// Waits for the fold toggle before reading maxLines.
		Screens.until(() -> page.findViewById(R.id.display).isShown());
		assertEquals(4, intro.getMaxLines());
		page.findViewById(R.id.display).performClick();
		assertEquals("收起", text(page, R.id.display));
		assertTrue(intro.getMaxLines() > 4);
		page.findViewById(R.id.display).performClick();
		assertEquals("展开", text(page, R.id.display));
		assertEquals(4, intro.getMaxLines());
	}

	@Test
	public void unknownOrUnsentBookShowsTheErrorViewWhichRetries() throws Exception {
		BookDetailActivity unknown = start(99);
		Screens.until(() -> unknown.findViewById(R.id.error).isShown());
		// With the server stopped, a known book fails too, so the error view covers failed loads
		// as well as unknown bids.
		server.stop();
		BookDetailActivity page = start(1);
		Screens.until(() -> page.findViewById(R.id.error).isShown());
		assertFalse(page.findViewById(R.id.scrollPanel).isShown());
		// Once a new server is running, a click on the error view retries the same bid.
		startNewServer();
		page.findViewById(R.id.error).performClick();
		Screens.until(() -> page.findViewById(R.id.scrollPanel).isShown());
		assertEquals("青冥剑录", text(page, R.id.bookName));
	}

	@Test
	public void nightModeCoversThePageOnResume() {
		BookDetailActivity page = open(1);
		assertFalse(page.findViewById(R.id.dayNightCover).isShown());
		new ReadSettingEntity(page).setNightOn(false); // switched on another screen
		// The cover appears only after pause and resume, so the page reads the night setting again
		// on resume.
		controller.pause().resume();
		assertTrue(page.findViewById(R.id.dayNightCover).isShown());
	}

	@Test
	public void addsToTheShelfAndTakesOff() {
		BookDetailActivity page = open(2);
		page.findViewById(R.id.btnAddBookshelf).performClick();
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		// Adding stores the shelf entry at chapter 201, the same first chapter that the read
		// button opens.
		assertEquals(201, DbHelper.Instance(page).getBookShelf(2).getChapterid());
		assertTrue(MApplication.isBookshelfChange);
		assertEquals(page.getString(R.string.Faved), text(page, R.id.btnAddBookshelf));
		page.findViewById(R.id.btnAddBookshelf).performClick();
		// The second click removes the entry, so getBookShelf returns null and the label goes back
		// to NoFaved.
		assertEquals(null, DbHelper.Instance(page).getBookShelf(2));
		assertEquals(page.getString(R.string.NoFaved), text(page, R.id.btnAddBookshelf));
	}

	@Test
	public void readOpensTheFirstChapterAndTheCatalogTheChapterList() {
		BookDetailActivity page = open(2);
		page.findViewById(R.id.btnFreeRead).performClick();
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(201, read.getIntExtra("cid", 0));
		assertTrue(read.getBooleanExtra("continueread", false)); // the reader takes the shelf's place if there is one
		assertEquals(204, read.getIntExtra("lastChapterId", 0));
		page.findViewById(R.id.btnMoreChapter).performClick();
		Intent catalog = shadowOf(page).getNextStartedActivity();
		assertEquals(BookDetailChapterMoreActivity.class.getName(), catalog.getComponent().getClassName());
		assertEquals("星河炼体诀", catalog.getStringExtra("bname"));
	}

	@Test
	public void loggedInReaderGetsTheFirstChapterAhead() {
		Screens.logInNewUser();
		BookDetailActivity page = open(2);
		// Passes once book 2's first chapter has both its database row and its text file for
		// chapter 201.
		Screens.until(() -> DbHelper.Instance(page).findFristChapter(2) != null && new FileHelper().isExist(2, 201));
	}

	@Test
	public void commentsPreviewLikesAndWritingAfterLogin() {
		// A comment by a new user is stored before the page opens, so the preview holds exactly
		// one.
		UserUtils.saveComment("一本值得一读的好书", UserUtils.createUser("m-1").getObjCode(), 1);
		BookDetailActivity page = open(1);
		ListView comments = (ListView) page.findViewById(R.id.commentList);
		Screens.until(() -> comments.getCount() == 1);
		assertEquals("一本值得一读的好书", ((AppCommentDetail) comments.getItemAtPosition(0)).content);
		assertEquals("(1)", text(page, R.id.txtMoreComment1));

		// The shown item is kept so that the reload after login can be detected by identity.
		Object shown = comments.getItemAtPosition(0);
		page.findViewById(R.id.writeComment).performClick(); // logged out: login first
		Screens.logInNewUser();
		answer(102);
		Screens.until(() -> comments.getItemAtPosition(0) != shown); // back on the page, the comments reload
		// After the reload the page opens the writer by itself, without a second click.
		Intent write = shadowOf(page).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(1, write.getIntExtra("bookId", 0));

		comments.getChildAt(0).findViewById(R.id.tvCommends).performClick();
		Screens.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// One like raises AgreeTotal from 0 to 1 in the shown item.
		assertEquals(1, ((AppCommentDetail) comments.getItemAtPosition(0)).AgreeTotal);

		comments.performItemClick(comments.getChildAt(0), 0, 0);
		assertEquals(BookCommentDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btnMoreComment).performClick();
		Intent more = shadowOf(page).getNextStartedActivity();
		assertEquals(BookCommentListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getIntExtra("bid", 0));
	}

	@Test
	public void supportAfterLoginAndRecharge() {
		BookDetailActivity page = open(3);
		page.findViewById(R.id.btn_support).performClick();
		// The login follows the support click, so the support dialog appears only after
		// answer(102).
		int uid = Screens.logInNewUser();
		answer(102);
		Screens.until(() -> support() != null);
		assertTrue(support().findViewById(R.id.btnGoPay).isShown()); // 100 coins wanted, none held

		support().findViewById(R.id.btnGoPay).performClick();
		// peek leaves the recharge request queued, for answer to consume later.
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(page).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		server.settle(UserUtils.createNewPay(uid, 1, 1).getObjCode()); // paid 1 yuan: 100 coins
		// Even a cancelled recharge result makes the dialog check the balance again, now 100, and
		// swap btnGoPay for btnSubmit.
		answer(Activity.RESULT_CANCELED);
		Screens.until(() -> support().findViewById(R.id.btnSubmit).isShown());

		((EditText) support().findViewById(R.id.etContent)).setText("好书");
		support().findViewById(R.id.btnSubmit).performClick();
		assertEquals("评论内容必须大于5个字符！", ShadowToast.getTextOfLatestToast());
		((EditText) support().findViewById(R.id.etContent)).setText("情节紧凑，人物鲜活");
		support().findViewById(R.id.btnSubmit).performClick();
		Screens.until(() -> "捧场成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView comments = (ListView) page.findViewById(R.id.commentList);
		Screens.until(() -> comments.getCount() == 1
				&& "捧场100书橱币！".equals(((AppCommentDetail) comments.getItemAtPosition(0)).title));
		// The support spends all 100 coins, which leaves a balance of 0.
		assertEquals(0, ((AppUserInfo) UserUtils.getUserInfo(uid)).getTotalMoney());
	}

	@Test
	public void sharesToQQAndWeChat() {
		BookDetailActivity page = open(1);
		page.findViewById(R.id.btn_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.imgShareQQ).performClick();
		// For imgShareQQ only the dialog closing is checked; imgShareWX is checked through the
		// activity it starts.
		Screens.until(() -> !share.isShowing());
		page.findViewById(R.id.btn_share).performClick();
		share.findViewById(R.id.imgShareWX).performClick();
		// That activity starts asynchronously, so the test waits before taking the intent.
		Screens.until(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(WXEntryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shelfButtonTakesTheMainScreenBackToTheShelf() {
		ActivityController<MainActivity> running = MainScreens.start(true);
		MainActivity main = running.get();
		main.findViewById(R.id.main_radio_bookstore).performClick();
		// The bookstore tab shows the menu, which the shelf intent must hide again.
		assertTrue(main.isMenuShowing());
		BookDetailActivity page = open(1);
		page.findViewById(R.id.btnRight).performClick();
		Intent back = shadowOf(page).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("toBookshelf", false));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		running.newIntent(back); // singleTask: the running main screen gets it
		assertFalse(main.isMenuShowing());
	}
}
