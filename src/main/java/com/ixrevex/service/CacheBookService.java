package com.ixrevex.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;

import java.util.List;

/**
 * 后台缓存书架上的书 (action com.ixrevex.service.action.CACHEBOOK_SERVICE): for each shelf book
 * not yet cached, every chapter the user may read now is written as a chapter file and an
 * ichapter row; a book is marked finished once all its chapters were tried. A chapter that needs
 * buying or fails on the server is skipped; no answer at all stops the run until the next start.
 */
public class CacheBookService extends IntentService {

	/**
	 * onDestroy sets this on the main thread while onHandleIntent reads it on the worker thread.
	 */
	private volatile boolean stopped = false;

	public CacheBookService() {
		super("CacheBookService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DbHelper db = DbHelper.Instance(this);
		List<ShelfEntity> books = db.getShelfAndUncache();
		if (books == null)
			return;
		User user = UserLocal.getInstance().getUser();
		// With no signed-in user, chapters are asked for with user id 0.
		int uId = user == null ? 0 : user.getId();
		FileHelper fileHelper = new FileHelper();
		for (ShelfEntity book : books) {
			int bid = book.getBookid();
			AppChapterList list = BookDetailUtils.getChapterList(bid, 1, 10000, 0);
			// No answer ends the whole run; the remaining books wait for the next start.
			if (list == null || stopped)
				return;
			// An error reply (a local book the server doesn't know) has no chapter list: nothing to cache.
			int total = list.ChapterList == null ? 0 : list.ChapterList.size();
			// Progress restarts at 0 of total before the book's chapters are fetched.
			db.setDownload(bid, total, 0, book.getBookname());
			for (int i = 0; i < total; i++) {
				AppChapterItem item = list.ChapterList.get(i);
				// Chapters that already have a file are not fetched again but still count toward
				// progress.
				if (!fileHelper.isExist(bid, item.CId)) {
					Object object = BookDetailUtils.GetChapterDetail(bid, item.CId, uId, 0);
					if (object == null || stopped)
						return;
					AppChapterDetail chapterDetail = object instanceof AppChapterDetail ? (AppChapterDetail) object : null;
					// A booking quote or a status means the chapter is not readable now; a
					// limited-free chapter is not kept (ReadActivity deletes those).
					if (chapterDetail != null && !(chapterDetail.Vip == 1 && chapterDetail.NoBooking == 1)) {
						IChapterEntity chapt = new IChapterEntity();
						chapt.ID = chapterDetail.Id;
						chapt.BookID = chapterDetail.BId;
						chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
						chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
						chapt.ChapterName = chapterDetail.Title;
						chapt.IsVipChapter = chapterDetail.Vip;
						chapt.noBooking = chapterDetail.NoBooking;
						// An empty result means the file was written. The row is inserted only
						// after the file exists.
						if (TextUtils.isEmpty(fileHelper.createLocalChapter(bid, chapterDetail.Id, chapterDetail.Content)))
							db.insertChapter(chapt);
						else
							MyUtil.log("缓存章节失败：" + item.CId);
					}
				}
				// Counts every chapter tried, whether it was cached, skipped or failed.
				db.setDownload(bid, total, i + 1, book.getBookname());
			}
			db.setDownloadStatus(bid, 1);
			db.setDownLoadFinish(bid, true);
		}
	}

	@Override
	public void onDestroy() {
		// stopService: the chapter under way is finished, then the run ends.
		stopped = true;
		super.onDestroy();
	}
}
