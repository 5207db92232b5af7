/*
 * Calls the app's book request helpers against the server from ServerTestCase and checks the
 * parsed entities against that server's seed catalogue, so the expected ids, names and counts come
 * from that data. Search and category lists, store panels, updates and ads, book detail with its
 * chapters, and comments with replies and likes are each covered by one test. The last test sends
 * a hand-built key, then stops the server to check what the helpers return when no answer comes.
 */
package com.ixrevex.comp;

import com.ixrevex.MApplication;
import com.ixrevex.ServerTestCase;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppBookUpdateInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppCommentDetail;
import com.ixrevex.entities.ZheStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The book side of the request layer against the server replacement. */
public class BookRequestsTest extends ServerTestCase {

	/**
	 * Reduces books to their ids in list order, so order and membership are compared in one
	 * assertion.
	 */
	private static List<Integer> ids(List<AppBookDetail> books) {
		List<Integer> ids = new ArrayList<Integer>();
		for (AppBookDetail b : books)
			ids.add(b.getBId());
		return ids;
	}

	@Test
	public void listsAndSearchArePagedAndFiltered() {
		List<AppBookDetail> found = BookUtils.getBookList(1, "剑");
		assertEquals("青冥剑录", found.get(0).getName());
		assertEquals(1, found.size());
		// Page 2 of the same search is empty, so the single match on page 1 is the whole result.
		assertTrue(BookUtils.getBookList(2, "剑").isEmpty());
		// 玄幻 with its child classes, over a million words, most read first
		assertEquals(Arrays.asList(2, 3), ids(BookUtils.getBookList(1, "1", "0", "3", "0")));
		// Different rank arguments must give different id sets in a fixed order.
		assertEquals(Arrays.asList(2, 1, 3, 4, 5), ids(BookUtils.getBookListRank(1, "1")));
		assertEquals(Arrays.asList(7, 9), ids(BookUtils.getBookListRank(1, "6")));
	}

	@Test
	public void storePanelsFreeListShelfUpdatesAndAds() {
		List<AppBookComment> panels = BookUtils.getBookCmt("3", "2");
		assertEquals(5, panels.size());
		assertEquals(7, panels.get(0).getImgCommend().get(0).BId);
		// getBookCmt also fills MApplication.CommendBatch as a side effect; the seed data yields
		// three entries.
		assertEquals(3, MApplication.CommendBatch.size());
		assertEquals(Arrays.asList(8), ids(BookUtils.getFreeBookList(3, 2)));
		// Book 99 is not in the catalogue and yields no entry, so three ids give only two updates.
		List<AppBookUpdateInfo> updates = BookUpdateUtil.GetBookList("1,5,99");
		assertEquals(2, updates.size());
		assertEquals(104, updates.get(0).getLastChapterId());
		assertEquals(0, updates.get(1).getStatusOver());
		List<AdInfo> ads = AdUtils.GetIndexAdInfo(1, 2);
		assertEquals(2, ads.size());
		assertEquals(2, ads.get(0).ClassId);
	}

	@Test
	public void detailChaptersAndTheirText() {
		AppBookDetailMore book = BookDetailUtils.getBookDetail(5);
		assertEquals("木鸢记", book.Name);
		assertEquals(501, book.FirstCid);
		assertEquals(504, book.LastCid);
		AppChapterList last = BookDetailUtils.getChapterList(5, 2, 3, 1);
		// The page asked for starts with chapter 501 and is flagged as the last one.
		assertEquals(501, last.ChapterList.get(0).CId);
		assertTrue(last.IsLastPage);

		// GetChapterDetail returns Object, a chapter on success and a ZheStatus on refusal, so
		// each call is cast to the expected case.
		AppChapterDetail free = (AppChapterDetail) BookDetailUtils.GetChapterDetail(5, 502, 0, 0);
		assertEquals(501, free.PreChapterId);
		assertEquals(503, free.NextChapterId);
		assertTrue(free.Content.startsWith("大比的最后一关"));
		AppChapterDetail limitedFree = (AppChapterDetail) BookDetailUtils.GetChapterDetail(5, 504, 0, 0);
		assertEquals(1, limitedFree.NoBooking);
		// Chapter 504 is the book's LastCid, so its NextChapterId is 0.
		assertEquals(0, limitedFree.NextChapterId);
		// A locked chapter with no user and a chapter id from another book are refused with
		// different statuses.
		assertEquals(2, ((ZheStatus) BookDetailUtils.GetChapterDetail(1, 103, 0, 0)).getErrStatus());
		assertEquals(11, ((ZheStatus) BookDetailUtils.GetChapterDetail(1, 501, 0, 0)).getErrStatus());
	}

	@Test
	public void commentIsPostedListedRepliedAndLikedOnce() {
		// Before any comment exists, the listing answers with a status instead of a list.
		assertEquals(101, ((ZheStatus) BookDetailUtils.getComment(7, 1, 5)).getErrStatus());
		int u = UserUtils.createUser("m-1").getObjCode();
		// User id 0 is refused.
		assertEquals(2, UserUtils.saveComment("写得真细。", 0, 7).getErrStatus());
		assertEquals(200, UserUtils.saveComment("宫里的规矩写得真细。", u, 7).getErrStatus());
		AppCommentDetail posted = ((AppComment) BookDetailUtils.getComment(7, 1, 5)).commentList.get(0);
		assertEquals("宫里的规矩写得真细。", posted.content);
		// The author is derived from the user id by CFun.makeUserName.
		assertEquals(CFun.makeUserName(u), posted.author);

		// The five-argument saveComment replies to posted.id; the parent's CommentTotal then
		// counts 1, and listing by that id returns the reply.
		assertEquals(200, UserUtils.saveComment("", "同感", u, 7, posted.id).getErrStatus());
		assertEquals(1, ((AppComment) BookDetailUtils.getComment(7, 1, 5)).commentList.get(0).CommentTotal);
		assertEquals("同感", ((AppComment) BookDetailUtils.getComment(7, posted.id, 1, 10)).commentList.get(0).content);
		assertEquals(200, UserUtils.commend(u, posted.id).getErrStatus());
		// A second like by the same user on the same comment gives another status, so the like
		// counts once.
		assertEquals(20, UserUtils.commend(u, posted.id).getErrStatus());
	}

	@Test
	public void wrongKeyIsRefusedAndADeadServerGivesNull() {
		List<NameValuePair> forged = new ArrayList<NameValuePair>();
		forged.add(new BasicNameValuePair("act", "detail"));
		forged.add(new BasicNameValuePair("bid", "1"));
		// The g value is built here by hand with CreateGUKey, and the server answers it with
		// errStatus 1.
		forged.add(new BasicNameValuePair("g", CFun.CreateGUKey("2md5SeK")));
		assertEquals(1, Common.GetJsonObj(MApplication.WebUrl + "apptools/book.aspx", forged).optInt("errStatus"));

		// With the server stopped, lists and chapter detail come back null, but ads come back as
		// an empty list, so callers face both forms.
		server.stop();
		assertNull(BookUtils.getBookList(1, "剑"));
		assertNull(BookDetailUtils.GetChapterDetail(5, 502, 0, 0));
		assertTrue(AdUtils.GetIndexAdInfo(1, 2).isEmpty());
	}
}
