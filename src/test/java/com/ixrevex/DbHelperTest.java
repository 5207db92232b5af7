package com.ixrevex;

import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.readhelper.DbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Tests the shelf table and the chapter table of DbHelper against the Robolectric application. The
 * shelf test adds, updates, flags and deletes one book; the chapter test replaces a row by id,
 * finds the first chapter and drops the limited free ones.
 */
public class DbHelperTest extends AppTestCase {

	private DbHelper db() {
		return DbHelper.Instance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a chapter row; prev and next are chapter ids held as strings.
	 */
	private static IChapterEntity chapter(int id, int bookId, String prev, String next, int vip, int noBooking) {
		IChapterEntity c = new IChapterEntity();
		c.ID = id;
		c.BookID = bookId;
		c.ChapterName = "第" + id + "章";
		c.PreviousChapterId = prev;
		c.NextChapterId = next;
		c.IsVipChapter = vip;
		c.noBooking = noBooking;
		return c;
	}

	@Test
	public void shelfRowIsAddedUpdatedFlaggedAndDeleted() {
		DbHelper db = db();
		// Returns the row id, which the later update of book 7 must return again.
		long id = db.setBookShelf(7, "作者", "书名", 70, 0, "", "cover.jpg", 0.1f, new Date(), true);
		// without needAdd a missing book is not added
		assertEquals(0, db.setBookShelf(8, "", "别的书", 80, 0, "", "", 0f, new Date(), false));
		// A null author leaves the stored author, as the check below shows.
		assertEquals(id, db.setBookShelf(7, null, "书名", 72, 300, "第三章", "cover.jpg", 0.5f, new Date(), false));

		List<ShelfEntity> shelf = db.getShelfListFav();
		assertEquals(1, shelf.size());
		assertEquals(72, shelf.get(0).getChapterid());
		assertEquals(300, shelf.get(0).getPos());
		assertEquals("作者", shelf.get(0).getAuthor());
		db.setBookShelf("/sdcard/小说.txt", "小说", 0, 0, 0f, new Date()); // a file book: no bookid to check
		// Only book 7 is listed as needing an update.
		assertEquals("7", db.getBookShelfNeedUpdate());

		// After the update its new chapter id is 99 and no book is listed any more.
		db.updateBookShelfNeedUpdate(7, 1, 99);
		assertEquals(99, db.getBookShelf(7).getNewChapterId());
		assertEquals("", db.getBookShelfNeedUpdate());

		db.deleteShelfBook(7);
		assertNull(db.getBookShelf(7));
	}

	@Test
	public void chapterRowsAreReplacedFoundAndLimitedFreeOnesDropped() {
		DbHelper db = db();
		// A second insert with the same id replaces the row, so chapter 2 is renamed.
		db.insertChapter(chapter(1, 5, "0", "2", 0, 0));
		db.insertChapter(chapter(2, 5, "1", "0", 1, 1));
		IChapterEntity renamed = chapter(2, 5, "1", "0", 1, 1);
		renamed.ChapterName = "新名";
		db.insertChapter(renamed);

		assertEquals(1, db.findFristChapter(5).ID);
		assertEquals("新名", db.selectChapter(2).ChapterName);
		// Only chapter 2, with vip and noBooking both 1, counts; deleting it leaves chapter 1's
		// NextChapterId as "2".
		assertEquals(1, db.getFreeChapters().size());
		db.deleteFreeChapters();
		assertNull(db.selectChapter(2));
		assertEquals("2", db.selectChapter(1).NextChapterId);
	}
}
