/*
 * Exercises the store menu's tabs from a MainActivity built by MainScreens.open, and the screens
 * they start, against the per-test server. Book names are read back through names(), which maps
 * each adapter item type to its shown name, and started activities are checked by next(), which
 * asserts the class of the next started intent; open() then builds that activity. Some tests stop
 * the server or swap in a new one with startNewServer to reach the cache, error and retry paths.
 * Two hold the server's monitor to keep an answer pending while the reader switches tabs.
 * publishSequels is called before the screens load, to change what the server lists and how many
 * pages there are.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookClass;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.KeyValue;
import com.ixrevex.server.AppServer;
import com.ixrevex.widget.DefaultLoadDialog;
import com.lornenor.PullToRefreshListView;
import com.lornenor.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store menu's tabs (store, rank, class, search) and the list screens they open. */
public class StoreTest extends ServerTestCase {

	/** The names a list (or grid) of books shows, whatever the adapter's type. */
	private static List<String> names(AdapterView<?> list) {
		// Only the five known item types add a name, so header rows, null items and other types
		// are skipped, and the size can be below getCount().
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AppCommendImg)
				names.add(((AppCommendImg) item).Name);
			else if (item instanceof AppBookDetail)
				names.add(((AppBookDetail) item).getName());
			else if (item instanceof HotImg)
				names.add(((HotImg) item).getName());
			else if (item instanceof KeyValue)
				names.add(((KeyValue) item).getValue());
			else if (item instanceof AppBookClass)
				names.add(((AppBookClass) item).getName());
		}
		return names;
	}

	private static List<String> names(Activity activity) {
		// Screens.list takes the last child of the activity's container, the pull-to-refresh list.
		return names(Screens.list(activity).getRefreshableView());
	}

	/** Search results: the list SearchFragment puts into its result panel. */
	private static ListView results(View search) {
		// The container is looked up inside the result panel, so the main screen's own container
		// is not picked by mistake.
		FrameLayout container = (FrameLayout) search.findViewById(R.id.result).findViewById(R.id.container);
		// The result panel's list is its container's first child.
		return ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
	}

	/** Opens a tab of the store menu from the main screen's bottom bar. */
	private static View tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// The tab switch is posted, so the store view is only read after the looper has idled.
		Screens.idle();
		return MainScreens.store(main);
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Robolectric removes each intent as it is returned, so successive calls check successive
		// starts. When nothing was started, the call throws rather than asserting.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** Whether the main screen's loading dialog is up. */
	private static boolean loading() {
		// True while any DefaultLoadDialog that was shown is still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof DefaultLoadDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** Whether the list is at its last page: its footer says there is no more. */
	private static boolean atLastPage(PullToRefreshListView ptr) {
		TextView hint = (TextView) ptr.getRefreshableView().findViewById(R.id.pull_to_load_footer_hint_textview);
		// Both conditions are needed: a visible footer with any other text means more pages can
		// still load. contentEquals compares the CharSequence without converting it to a String.
		return hint.getVisibility() == View.VISIBLE
				&& ptr.getContext().getString(R.string.pull_to_refresh_no_more_data).contentEquals(hint.getText());
	}

	@Test
	public void storeShowsTheChannelsBooksAndOpensOne() {
		MainActivity main = MainScreens.open(true);
		ListView editor = (ListView) tab(main, R.id.main_radio_bookstore).findViewById(R.id.lvEditorRecommended);
		Screens.until(() -> names(editor).equals(Arrays.asList("青冥剑录", "星河炼体诀", "大荒界主")));
		// Row 1, the second editor's pick, must open the book with bid 2.
		editor.performItemClick(editor.getChildAt(1), 1, 0);
		assertEquals(2, next(main, BookDetailActivity.class).getIntExtra("bid", 0));
		AdapterView<?> free = (AdapterView<?>) MainScreens.store(main).findViewById(R.id.gvfreeRecommended);
		Screens.until(() -> names(free).equals(Arrays.asList("木鸢记")));
	}

	@Test
	public void storeShowsItsCacheWhenTheServerIsDownAndReloadsOnRetryAndPullDown() throws Exception {
		MainActivity main = MainScreens.open(true);
		ListView editor = (ListView) tab(main, R.id.main_radio_bookstore).findViewById(R.id.lvEditorRecommended);
		Screens.until(() -> names(editor).size() == 3);
		// With the server down, reopening the tab must show the three books from the cache.
		server.stop();
		ListView cached = (ListView) tab(main, R.id.main_radio_bookstore).findViewById(R.id.lvEditorRecommended);
		Screens.until(() -> names(cached).equals(Arrays.asList("青冥剑录", "星河炼体诀", "大荒界主")));

		MainScreens.store(main).findViewById(R.id.radio_s_4).performClick(); // never loaded: nothing cached
		Screens.idle();
		View finished = MainScreens.store(main);
		// Channel 4 has nothing cached, so with no server it must show its error view.
		Screens.until(() -> finished.findViewById(R.id.error).isShown());
		// The retry tap on the error view must reach the replacement server and fill the hot grid.
		startNewServer();
		finished.findViewById(R.id.error).performClick();
		AdapterView<?> hot = (AdapterView<?>) finished.findViewById(R.id.gvHotRecommended);
		Screens.until(() -> hot.isShown() && names(hot).get(0).equals("锦宫词"));

		// One sequel of book 7 means the next pull-down must show "锦宫词·第2部" first.
		server.publishSequels(7, 1);
		// The pull-down view is the container's first child.
		PullToRefreshScrollView pull = (PullToRefreshScrollView) ((FrameLayout) finished.findViewById(R.id.container)).getChildAt(0);
		pull.doPullRefreshing(false, 0);
		Screens.until(() -> names(hot).get(0).equals("锦宫词·第2部"));
		server.stop(); // a failed pull-down keeps the books shown
		pull.doPullRefreshing(false, 0);
		// The header's progress bar going away marks the end of the failed refresh. After that the
		// grid must still show.
		Screens.until(() -> pull.findViewById(R.id.pull_to_refresh_header_progressbar).getVisibility() != View.VISIBLE);
		assertTrue(hot.isShown());
	}

	@Test
	public void leavingTheStoreBeforeItLoadsLeavesNoLoadingDialog() {
		MainActivity main = MainScreens.open(true);
		// Switching tab right away leaves the store's request unanswered, yet its loading dialog
		// must go.
		main.findViewById(R.id.main_radio_bookstore).performClick();
		main.findViewById(R.id.main_radio_classify).performClick();
		Screens.until(() -> !loading());
	}

	@Test
	public void topRadiosSwitchTheChannel() {
		MainActivity main = MainScreens.open(true);
		// radio_s_3 switches to the female channel, whose three editor picks differ from the male
		// ones.
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.radio_s_3).performClick();
		Screens.idle();
		ListView editor = (ListView) MainScreens.store(main).findViewById(R.id.lvEditorRecommended);
		Screens.until(() -> names(editor).equals(Arrays.asList("春深不知处", "锦宫词", "半城烟雨")));
	}

	@Test
	public void todaysRecommendationShowsOnceAndOpensItsBook() {
		MainActivity main = MainScreens.open(true);
		AppCommendImg today = BookUtils.getBookStoreCommendImg().get(1); // BigClass 2, the male channel
		View store = tab(main, R.id.main_radio_bookstore);
		// The recommendation panel appears once the channel has loaded.
		Screens.until(() -> store.findViewById(R.id.cmtPanel).isShown());
		store.findViewById(R.id.btnGoBookDetail).performClick();
		assertEquals(today.BId, next(main, BookDetailActivity.class).getIntExtra("bid", 0));
		// Opening the book closes the panel, and reopening the tab must not bring it back.
		assertFalse(store.findViewById(R.id.cmtPanel).isShown());
		View again = tab(main, R.id.main_radio_bookstore);
		Screens.until(() -> again.findViewById(R.id.lvEditorRecommended).isShown());
		assertFalse(again.findViewById(R.id.cmtPanel).isShown());

		again.findViewById(R.id.radio_s_3).performClick(); // the female channel has its own
		Screens.idle();
		View female = MainScreens.store(main);
		Screens.until(() -> female.findViewById(R.id.cmtPanel).isShown());
		// The close button hides the panel without opening a book.
		female.findViewById(R.id.commentClosePanel).performClick();
		assertFalse(female.findViewById(R.id.cmtPanel).isShown());
	}

	@Test
	public void slideshowPagesTheChannelsAdsAndOneOpensItsBook() {
		MainActivity main = MainScreens.open(true);
		ViewPager pager = (ViewPager) tab(main, R.id.main_radio_bookstore).findViewById(R.id.slideshowView)
				.findViewById(R.id.viewPager);
		// Waits until the pager's adapter holds all 5 pages.
		Screens.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		// the ads may show first from the cache; the request's answer shows them again, first page first
		Screens.until(() -> {
			// Each check calls MainScreens.later(4000), and the loop stops once the pager rests on
			// item 1.
			MainScreens.later(4000);
			return pager.getCurrentItem() == 1;
		});
		pager.getChildAt(0).performClick();
		assertEquals(2, next(main, BookDetailActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void rankShortcutOpensTheRankScreenWithItsTabs() throws Exception {
		MainActivity main = MainScreens.open(true);
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.moreMenu_Rank).performClick();
		BookRankActivity rank = open(main, BookRankActivity.class);
		Screens.until(() -> names(rank).equals(Arrays.asList("星河炼体诀", "青冥剑录", "大荒界主", "逆流人生", "木鸢记")));
		// Keeps the first server, because startNewServer replaces the field and the @After stops
		// only the current one.
		AppServer first = server;
		synchronized (first) { // 人气榜's answer waits while 完结榜 is chosen and answered by another server
			rank.findViewById(R.id.radio_1).performClick();
			// A BLOCKED thread named HTTP-Dispatcher shows that the 人气榜 request has reached the
			// first server and is stuck on the monitor held above.
			Screens.until(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED));
			// The 完结榜 request goes to the new server, which answers at once.
			startNewServer();
			rank.findViewById(R.id.radio_3).performClick(); // 完结榜
			Screens.until(() -> names(rank).equals(Arrays.asList("青冥剑录", "逆流人生")));
		}
		// After the monitor is released, every thread with a frame in BookRankActivity or its
		// inner classes is joined. This way the late 人气榜 answer has been handed to the looper
		// before the idle that follows.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().startsWith(BookRankActivity.class.getName())))
				t.getKey().join();
		Screens.idle();
		assertEquals(Arrays.asList("青冥剑录", "逆流人生"), names(rank)); // the late answer of the tab left is dropped
		// Stopped by hand, since the replacement now sits in the server field.
		first.stop();
		ListView list = Screens.list(rank).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Row 1 of 完结榜, "逆流人生", must open bid 4.
		assertEquals(4, next(rank, BookDetailActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void rankScreenPagesToItsLastPage() {
		// 20 sequels of book 1 give the editors' tab 25 books, and give 人气榜 a full first page of
		// 20 plus a second page.
		server.publishSequels(1, 20);
		MainActivity main = MainScreens.open(true);
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.moreMenu_Rank).performClick();
		BookRankActivity rank = open(main, BookRankActivity.class);
		Screens.until(() -> names(rank).size() == 25); // the first tab: the editors' whole list
		rank.findViewById(R.id.radio_1).performClick(); // 人气榜, by clicks
		Screens.until(() -> names(rank).size() == 20 && names(rank).get(0).equals("星河炼体诀"));
		Screens.scrollToEnd(Screens.list(rank));
		Screens.until(() -> names(rank).size() == 25);
		// Indices 21 to 24 of the 25 must be the last four original books.
		assertEquals(Arrays.asList("青冥剑录", "大荒界主", "逆流人生", "木鸢记"), names(rank).subList(21, 25));
		// After the second page the footer must say there is no more.
		assertTrue(atLastPage(Screens.list(rank)));
	}

	@Test
	public void editorsRankingLoadsItsBooksOnce() {
		// With 20 books the first page is full, so the list cannot know yet that it is at its end.
		server.publishSequels(1, 15); // 20 male books: one full page
		MainActivity main = MainScreens.open(true);
		View rank = tab(main, R.id.main_radio_ranking);
		// The "more" button is tapped only after the ranking strip has text, since it comes after
		// the strip.
		Screens.until(() -> ((TextView) rank.findViewById(R.id.commendRank1)).length() > 0); // "more" follows the strip
		rank.findViewById(R.id.bookcommentmore).performClick();
		BookListActivity list = open(main, BookListActivity.class);
		assertEquals("主编推荐榜", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		Screens.until(() -> names(list).size() == 20);
		assertFalse(atLastPage(Screens.list(list)));
		Screens.scrollToEnd(Screens.list(list));
		// Scrolling asks for a second page, which is empty: the footer switches to "no more" and
		// the count stays 20.
		Screens.until(() -> atLastPage(Screens.list(list)));
		assertEquals(20, names(list).size());
	}

	@Test
	public void classScreenListsTheReadersClassesAndOpensOne() {
		MainActivity main = MainScreens.open(true);
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.moreMenu_Class).performClick();
		BookClassActivity classes = open(main, BookClassActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.listView);
		// The list holds top classes and their subclasses in one column.
		Screens.until(() -> names(list).equals(Arrays.asList("玄幻", "东方玄幻", "异界大陆", "都市", "都市生活", "武侠", "文学")));
		// Row 5 is "武侠", which the title check below confirms.
		list.performItemClick(list.getChildAt(5), 5, 0);
		BookListActivity books = open(classes, BookListActivity.class);
		assertEquals("武侠", ((TextView) books.findViewById(R.id.tvTitle)).getText().toString());
		Screens.until(() -> names(books).equals(Arrays.asList("青冥剑录")));
	}

	@Test
	public void classShortcutOpensItsListWhichFiltersByWords() {
		MainActivity main = MainScreens.open(true);
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.moreMenu_Man_Class_xuanhuan).performClick();
		BookListActivity list = open(main, BookListActivity.class);
		assertEquals("玄幻", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		// The 玄幻 shortcut lists three books before any filter is chosen.
		Screens.until(() -> names(list).equals(Arrays.asList("星河炼体诀", "大荒界主", "木鸢记")));
		list.findViewById(R.id.radio_w_2).performClick(); // 30-100万
		Screens.until(() -> names(list).equals(Arrays.asList("木鸢记")));
		list.findViewById(R.id.radio_w_1).performClick(); // 30万以下
		Screens.until(() -> list.findViewById(R.id.no_data).isShown());
		list.findViewById(R.id.radio_w_0).performClick();
		// radio_w_0 drops the word filter again, bringing back all three books and hiding no_data.
		Screens.until(() -> names(list).size() == 3 && !list.findViewById(R.id.no_data).isShown());
		list.findViewById(R.id.radio_p_2).performClick(); // 完结
		// No 玄幻 book is finished, so the 完结 filter empties the list.
		Screens.until(() -> list.findViewById(R.id.no_data).isShown());
	}

	@Test
	public void freeShortcutListsTheLimitedFreeBooks() {
		MainActivity main = MainScreens.open(true);
		tab(main, R.id.main_radio_bookstore).findViewById(R.id.moreFree).performClick();
		FreeBookListActivity free = open(main, FreeBookListActivity.class);
		ListView list = (ListView) free.findViewById(R.id.listView);
		Screens.until(() -> names(list).equals(Arrays.asList("木鸢记")));
		list.performItemClick(list.getChildAt(1), 1, 0); // below the header
		// The click on row 1, the first book under the header, must open bid 5, "木鸢记".
		assertEquals(5, next(free, BookDetailActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void rankTabPutsTheReadersGenderFirstAndOpensItsLists() {
		MainActivity main = MainScreens.open(false);
		View rank = tab(main, R.id.main_radio_ranking);
		LinearLayout blocks = (LinearLayout) rank.findViewById(R.id.container);
		// With open(false) the rank tab's first block is the one holding pHotGirl.
		assertTrue(blocks.getChildAt(0).findViewById(R.id.pHotGirl) != null);
		Screens.until(() -> "《锦宫词》".contentEquals(((TextView) rank.findViewById(R.id.TxtHotGirl)).getText()));
		Screens.until(() -> "锦宫词".contentEquals(((TextView) rank.findViewById(R.id.commendRank1)).getText()));
		rank.findViewById(R.id.commendRank1).performClick();
		// The top editor's pick, "锦宫词", opens bid 7.
		assertEquals(7, next(main, BookDetailActivity.class).getIntExtra("bid", 0));

		rank.findViewById(R.id.pHotGirl).performClick();
		BookListActivity hot = open(main, BookListActivity.class);
		Screens.until(() -> names(hot).equals(Arrays.asList("锦宫词", "春深不知处", "桃花渡", "半城烟雨")));
		rank.findViewById(R.id.bookcommentmore).performClick();
		Intent more = next(main, BookListActivity.class);
		// The "more" list is started with bc as the string "3" and to as the int 3.
		assertEquals("3", more.getStringExtra("bc"));
		assertEquals(3, more.getIntExtra("to", 0));
	}

	@Test
	public void classTabFollowsTheChosenGenderAndOpensAClassList() {
		MainActivity main = MainScreens.open(false);
		ListView classes;
		// Holding the server's monitor stalls the class requests while the reader switches to 男
		// and back, so that only the female classes must end up shown.
		synchronized (server) { // the reader switches to 男 and back before the classes come
			classes = (ListView) tab(main, R.id.main_radio_classify).findViewById(R.id.listView);
			MainScreens.store(main).findViewById(R.id.rb_male).performClick();
			MainScreens.store(main).findViewById(R.id.rb_female).performClick();
		}
		Screens.until(() -> names(classes).equals(Arrays.asList("现代言情", "豪门世家", "古代言情", "宫闱宅斗", "生活")));
		MainScreens.store(main).findViewById(R.id.rb_male).performClick();
		// Asserted without waiting: the male classes must already be at hand, so the switch shows
		// them at once.
		assertEquals(Arrays.asList("玄幻", "东方玄幻", "异界大陆", "都市", "都市生活", "武侠", "文学"), names(classes));
		// Row 3 is "都市", whose list holds "逆流人生" alone.
		classes.performItemClick(classes.getChildAt(3), 3, 0);
		BookListActivity list = open(main, BookListActivity.class);
		Screens.until(() -> names(list).equals(Arrays.asList("逆流人生")));
	}

	@Test
	public void hotListsFollowTheSexButtonAndAHotWordSearches() {
		MainActivity main = MainScreens.open(true);
		View search = tab(main, R.id.top_search);
		AdapterView<?> words = (AdapterView<?>) search.findViewById(R.id.hotTxt);
		ListView books = (ListView) search.findViewById(R.id.hotImg);
		// The male hot list shows five books, led by "星河炼体诀".
		Screens.until(() -> names(books).size() == 5 && names(books).get(0).equals("星河炼体诀"));
		search.findViewById(R.id.btnChangeSex).performClick(); // 女频热搜
		Screens.until(() -> names(books).get(0).equals("锦宫词") && names(words).get(0).equals("锦宫词"));
		// Tapping hot word 1 searches for it, and its single result must be the book of that name.
		words.performItemClick(words.getChildAt(1), 1, 0);
		ListView result = results(search);
		Screens.until(() -> names(result).equals(Arrays.asList(names(words).get(1))));
	}

	@Test
	public void searchByKeyAndBackToTheHotLists() {
		MainActivity main = MainScreens.open(true);
		View search = tab(main, R.id.top_search);
		((EditText) search.findViewById(R.id.searchKey)).setText("剑");
		search.findViewById(R.id.buttonsearch).performClick();
		ListView result = results(search);
		// The key "剑" matches only "青冥剑录".
		Screens.until(() -> names(result).equals(Arrays.asList("青冥剑录")));
		result.performItemClick(result.getChildAt(0), 0, 0);
		// Row 0 of the results opens bid 1.
		assertEquals(1, next(main, BookDetailActivity.class).getIntExtra("bid", 0));
		// Back from the results shows the hot lists again and leaves the menu open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(search.findViewById(R.id.result).isShown());
		assertTrue(search.findViewById(R.id.hotImg).isShown());
		assertTrue(main.isMenuShowing());
	}

	@Test
	public void searchPagesToTheLastPageAndClearsBackToTheHotLists() {
		// 20 sequels of book 1 plus the original make 21 matches for "剑": a page of 20 and a
		// second page of 1.
		server.publishSequels(1, 20);
		MainActivity main = MainScreens.open(true);
		View search = tab(main, R.id.top_search);
		((EditText) search.findViewById(R.id.searchKey)).setText("剑");
		search.findViewById(R.id.buttonsearch).performClick();
		ListView result = results(search);
		Screens.until(() -> names(result).size() == 20);
		((EditText) search.findViewById(R.id.searchKey)).setText(""); // the results stay, and so does their key
		// The results' ListView sits inside the pull-to-refresh list, so its parent is what gets
		// scrolled.
		Screens.scrollToEnd((PullToRefreshListView) result.getParent());
		Screens.until(() -> names(result).size() == 21);
		// The second page holds only the original book, at index 20.
		assertEquals("青冥剑录", names(result).get(20));
		assertTrue(atLastPage((PullToRefreshListView) result.getParent()));
		// clearWord empties the key and returns from the results to the hot lists.
		search.findViewById(R.id.clearWord).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.searchKey)).getText().toString());
		assertFalse(search.findViewById(R.id.result).isShown());
		assertTrue(search.findViewById(R.id.hotImg).isShown());
	}

	@Test
	public void searchSaysSoForAnEmptyKeyOrNoMatch() {
		MainActivity main = MainScreens.open(true);
		View search = tab(main, R.id.top_search);
		((EditText) search.findViewById(R.id.searchKey)).setText("  ");
		// A key of only spaces counts as empty: a toast appears and the results stay hidden.
		search.findViewById(R.id.buttonsearch).performClick();
		assertEquals(main.getString(R.string.key_is_null_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(search.findViewById(R.id.result).isShown());
		((EditText) search.findViewById(R.id.searchKey)).setText("无此书");
		search.findViewById(R.id.buttonsearch).performClick();
		// A key with no match shows the result panel's no_data view.
		Screens.until(() -> search.findViewById(R.id.result).findViewById(R.id.no_data).isShown());
	}
}
