/*
 * Robolectric tests drive the chapter catalog activity against the test server and the local
 * database and files. Each test builds the activity through open(), waits with Screens.until for
 * the list to fill, then acts on it and checks the rows, the intent it starts, its toasts and
 * which chapter files exist. The row helpers read the pull-to-refresh list's inner ListView and
 * leave footers out, so counts match chapters only.
 */
package com.ixrevex;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalog as the book page and the reader start it. */
public class BookDetailChapterMoreActivityTest extends ServerTestCase {

	/**
	 * Used only to check which chapter files exist on disk after a download or an import.
	 */
	private final FileHelper files = new FileHelper();

	/** Started from the reader's menu (cid > 0), else as the book page starts it. */
	private static BookDetailChapterMoreActivity open(int bid, int cid, String cover) {
		// lastChapterId is derived from the book id, so book 1 gives 104, matching the chapters
		// 101 to 104 that the download test checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailChapterMoreActivity.class)
				.putExtra("bid", bid).putExtra("bookingclass", 0).putExtra("bname", "书" + bid).putExtra("author", "作者")
				.putExtra("lastChapterId", bid * 100 + 4).putExtra("bookStatus", 1).putExtra("cover", cover);
		// A positive cid adds the reader's extras; cid 0 leaves the intent as the book page sends
		// it.
		if (cid > 0)
			intent.putExtra("cid", cid).putExtra("isRead", true).putExtra("isFull", false);
		// setup() takes the activity through create, start and resume, so its first load has begun
		// when this returns.
		return Robolectric.buildActivity(BookDetailChapterMoreActivity.class, intent).setup().get();
	}

	private static ListView list(BookDetailChapterMoreActivity a) {
		return Screens.list(a).getRefreshableView();
	}

	private static int rows(BookDetailChapterMoreActivity a) {
		ListView list = list(a);
		// The adapter is null before anything loads, so that case counts as zero rows; footer
		// views are subtracted so only chapters are counted.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String row(BookDetailChapterMoreActivity a, int i) {
		return ((AppChapterItem) list(a).getAdapter().getItem(i)).CName;
	}

	@Test
	public void loadsTheNextFiftyChaptersAtTheEnd() {
		UserLocal.getInstance().login(new User()); // logged out
		BookDetailChapterMoreActivity a = open(12, 0, server.url() + "c.jpg");
		// Book 12 shows 50 rows on its first page; scrolling to the end loads the rest, 56 in all.
		Screens.until(() -> rows(a) == 50);
		Screens.scrollToEnd(Screens.list(a));
		Screens.until(() -> rows(a) == 56);
		assertEquals("第五十六篇 归家", row(a, 55));
	}

	@Test
	public void listsBothWaysRefreshesAndOpensAChapter() throws Exception {
		UserLocal.getInstance().login(new User()); // logged out
		// With the server stopped the first load fails, so the error view shows and the batch
		// download bar stays hidden.
		server.stop();
		final BookDetailChapterMoreActivity a = open(1, 0, server.url() + "c.jpg");
		Screens.until(() -> a.findViewById(R.id.error).isShown());
		assertFalse(a.findViewById(R.id.linearlayoutBatchDownload).isShown());
		startNewServer();
		// After a new server starts, a pull refresh reloads the catalog, and the four chapters of
		// book 1 appear.
		Screens.list(a).doPullRefreshing(false, 0);
		Screens.until(() -> rows(a) == 4);
		assertEquals("第一章 断剑下山", row(a, 0));

		// radio_2 reverses the order, so chapter four comes first.
		a.findViewById(R.id.radio_2).performClick();
		Screens.until(() -> rows(a) == 4 && row(a, 0).equals("第四章 旧人"));
		// In the reversed list, position 1 is the second row, chapter 103; the reader is expected
		// to open that chapter rather than continue reading.
		list(a).performItemClick(null, 1, 1);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(103, read.getIntExtra("cid", 0));
		assertFalse(read.getBooleanExtra("continueread", true));
	}

	@Test
	public void downloadsTheFollowingBoughtChaptersUpToOneNotBought() throws Exception {
		int u = Screens.logInNewUser();
		// Pays 30 and settles it, then buys only chapter 103, so 104 stays unbought.
		assertTrue(server.settle(UserUtils.createNewPay(u, 1, 30).getObjCode()));
		BookDetailUtils.BookingChapter(1, 103, u, 0);
		// Opened from the reader at chapter 102, the download starts after it: 103 is fetched, and
		// 104, not bought, ends the run with a toast.
		final BookDetailChapterMoreActivity a = open(1, 102, server.url() + "c.jpg");
		Screens.until(() -> rows(a) == 4);
		final TextView label = (TextView) a.findViewById(R.id.txtDownWord);
		a.findViewById(R.id.linearlayoutBatchDownload).performClick();
		Screens.until(() -> label.getText().toString().equals("下载后续已购章节"));
		assertTrue(files.isExist(1, 103));
		assertFalse(files.isExist(1, 104));
		assertEquals("后续无已购章节可进行下载", ShadowToast.getTextOfLatestToast());

		final BookDetailChapterMoreActivity page = open(1, 0, server.url() + "c.jpg"); // the book page's: no chapter
		Screens.until(() -> rows(page) == 4);
		// The toast is reset so the wait below sees only this second run's toast.
		ShadowToast.reset();
		page.findViewById(R.id.linearlayoutBatchDownload).performClick();
		Screens.until(() -> "后续无已购章节可进行下载".equals(ShadowToast.getTextOfLatestToast()));
		// With no cid the download begins at the first chapter, so 101 and 102 are fetched as
		// well.
		assertTrue(files.isExist(1, 101)); // from the first
		assertTrue(files.isExist(1, 102));
	}

	@Test
	public void splitsAnImportedTxtIntoChaptersAndReadsFromTheFirst() throws Exception {
		UserLocal.getInstance().login(new User()); // logged out
		// as MainActivity's import leaves it: chapter 99999 holds the picked file, the shelf row has no cover
		int bid = 4242;
		// A preface line and five headings, 第一章 to 第五章, each followed by one body line, all with
		// CRLF line ends.
		StringBuilder text = new StringBuilder("序言\r\n");
		for (String n : new String[] { "一", "二", "三", "四", "五" })
			text.append("第").append(n).append("章 标题").append(n).append("\r\n正文").append(n).append("。\r\n");
		files.createLocalChapter(bid, 99999, text.toString());
		IChapterEntity row = new IChapterEntity();
		row.ID = 99999;
		row.BookID = bid;
		row.ChapterName = "导入";
		row.PreviousChapterId = "0";
		row.NextChapterId = "-1";
		DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
		db.insertChapter(row);
		db.setBookShelf(bid, "网络", "导入", 99999, 1, "", "", 0f, new Date(), true);

		// Opening at chapter 99999 with an empty cover splits the file: five rows named 第1章 to
		// 第5章, chapter files 1 to 5, the last with NextChapterId "-1", and the 99999 file removed.
		final BookDetailChapterMoreActivity a = open(bid, 99999, "");
		Screens.until(() -> rows(a) == 5);
		assertEquals("第1章  标题一", row(a, 0));
		assertTrue(files.isExist(bid, 5));
		assertEquals("-1", db.selectChapter(5).NextChapterId);
		assertFalse(files.isExist(bid, 99999));

		// Back starts the reader at chapter 1 and finishes the catalog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(1, read.getIntExtra("cid", 0));
		assertTrue(a.isFinishing());
	}
}
