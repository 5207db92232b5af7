/*
 * Tests FileHelper on chapter files: writing, reading back, the follow mark, deleting, copying an
 * imported text and detecting its charset.
 */
package com.ixrevex;

import com.ixrevex.utils.FileHelper;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileHelperTest extends AppTestCase {

	@Test
	public void chapterFileIsWrittenMarkedAndDeleted() throws Exception {
		FileHelper helper = new FileHelper();
		assertFalse(helper.isExist(3, 30));
		// Returns an empty string when the file is written.
		assertEquals("", helper.createLocalChapter(3, 30, "第一章 开篇"));
		assertTrue(helper.isExist(3, 30));
		assertEquals("第一章 开篇", new String(Files.readAllBytes(Paths.get(helper.getFilePath(3, 30))),
				StandardCharsets.UTF_8));

		// The follow mark is separate from existence and starts unset.
		assertFalse(helper.chapterFllowed(3, 30));
		helper.chapterIsFllow(3, 30);
		assertTrue(helper.chapterFllowed(3, 30));

		helper.deleteChapter(3, 30);
		assertFalse(helper.isExist(3, 30));
	}

	@Test
	public void importedTextIsCopiedAndItsCharsetFound() throws Exception {
		File gbk = File.createTempFile("book", ".txt");
		// The same heading encoded as GBK is detected as GBK.
		Files.write(gbk.toPath(), "第一章 雪夜".getBytes("GBK"));
		assertEquals("GBK", FileHelper.getFileIncode(gbk));

		FileHelper helper = new FileHelper();
		// Creates an empty chapter 99999 file before copyFile writes the GBK bytes to its path;
		// the copy keeps the bytes, so the charset is still GBK.
		helper.createLocalChapter(4, 99999, "");
		FileHelper.copyFile(new FileInputStream(gbk), helper.getFilePath(4, 99999));
		assertEquals("GBK", FileHelper.getFileIncode(new File(helper.getFilePath(4, 99999))));

		// Rewriting the same text as UTF-8 switches the detected charset.
		Files.write(gbk.toPath(), "第一章 雪夜".getBytes(StandardCharsets.UTF_8));
		assertEquals("UTF-8", FileHelper.getFileIncode(gbk));
	}
}
