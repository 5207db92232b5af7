/*
 * Puts book 1 on the shelf, checks that the cache action resolves to CacheBookService and starts
 * it. The test polls up to 100 times at 50 ms, 5 s in all, until getShelfAndUncache finds nothing
 * left. It then expects the free chapters' files and rows to be saved and the locked chapter left
 * alone.
 */
package com.ixrevex.service;

import android.content.Context;
import android.content.Intent;

import com.ixrevex.ServerTestCase;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CacheBookServiceTest extends ServerTestCase {

	@Test
	public void shelfBookGetsItsFreeChaptersAndIsMarkedFinished() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DbHelper db = DbHelper.Instance(context);
		// book 1: chapters 101 and 102 free, 103 and 104 VIP (no user: not readable)
		db.setBookShelf(1, "江山客", "青冥剑录", 101, 0, "", "cover", 0.1f, new Date(), true);
		// Setting the package keeps resolution inside this app; the assertion checks that the
		// manifest maps the action to this service.
		Intent intent = new Intent("com.ixrevex.service.action.CACHEBOOK_SERVICE").setPackage(context.getPackageName());
		assertEquals(CacheBookService.class.getName(),
				context.getPackageManager().resolveService(intent, 0).serviceInfo.name);

		// The caching continues off the test thread after startCommand, hence the polling loop.
		Robolectric.buildService(CacheBookService.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 100 && db.getShelfAndUncache() != null; i++)
			Thread.sleep(50);

		assertNull(db.getShelfAndUncache());
		FileHelper files = new FileHelper();
		assertTrue(files.isExist(1, 101) && files.isExist(1, 102));
		// Chapter 102's stored row still links to 103 even though 103 is not cached.
		assertEquals("103", db.selectChapter(102).NextChapterId);
		assertNotNull(db.selectChapter(101));
		assertFalse(files.isExist(1, 103));
		assertNull(db.selectChapter(103));
	}
}
