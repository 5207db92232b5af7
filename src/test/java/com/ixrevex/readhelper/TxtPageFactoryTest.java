/*
 * Builds a 40-paragraph chapter, writes it as a local chapter file and opens it with
 * TxtPageFactory on a native-graphics canvas, so text is really measured while lines are wrapped.
 * The tests read each page through m_lines and getBeginPostion. They check that forward paging
 * covers the text in order and paging back meets the same breaks, that a position restored with
 * setBeginPos pages both ways consistently, and that progress and a GBK file are handled.
 * onDrawText is called after reset, setBeginPos or initSetting to lay out the page.
 */
package com.ixrevex.readhelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixrevex.AppTestCase;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paging as ReadActivity drives it: openBook, reset/setBeginPos, onDrawText, nextPage/prePage. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TxtPageFactoryTest extends AppTestCase {
	/**
	 * 720×1280 px is w360dp-h640dp at the xhdpi scale of 2.
	 */
	private static final int W = 720, H = 1280;
	private FileHelper files = new FileHelper();
	private String text;
	private PageFactory pf;
	/**
	 * Only a drawing target; its pixels are never checked.
	 */
	private Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565));

	@Before
	public void openChapter() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			sb.append("　　第").append(i).append("段，雪夜里他推开柴门，看见远处的灯火，心想：“明天还要赶路。”Hello world 2016。\r\n");
			// Every seventh paragraph adds an empty line, so paging also meets blank lines.
			if (i % 7 == 0)
				sb.append("\r\n");
		}
		text = sb.toString();
		// Saves the text as chapter 10 of book 1, the path openBook reads below.
		files.createLocalChapter(1, 10, text);
		pf = new TxtPageFactory(RuntimeEnvironment.getApplication(), W, H,
				new ReadSettingEntity(RuntimeEnvironment.getApplication()), 0);
		pf.setChapterName("第一章 雪夜");
		pf.openBook(files.getFilePath(1, 10));
		pf.reset(false);
		pf.onDrawText(canvas);
	}

	private static String strip(String s) {
		// Drops whitespace and the ideographic space U+3000, so comparisons ignore indentation,
		// line breaks and where lines wrapped.
		return s.replaceAll("[\\s\u3000]", "");
	}

	@Test
	public void pagesCoverTheChapterAndTurnBackToTheSamePages() throws Exception {
		List<Integer> begins = new ArrayList<Integer>();
		List<Vector<String>> pages = new ArrayList<Vector<String>>();
		StringBuilder shown = new StringBuilder();
		assertTrue(pf.isFirstPage());
		while (true) {
			begins.add(pf.getBeginPostion());
			// Copied, so later paging cannot alter the recorded page.
			pages.add(new Vector<String>(pf.m_lines));
			for (String line : pf.m_lines)
				shown.append(line);
			pf.nextPage();
			if (pf.isLastPage())
				break;
			pf.onDrawText(canvas);
		}
		assertTrue(pages.size() > 3);
		// every character once, in order; the title page holds fewer lines than the next
		assertEquals(strip(text), strip(shown.toString()));
		// The first page carries the chapter title, so fewer text lines fit on it.
		assertTrue(pages.get(0).size() < pages.get(1).size());
		assertEquals(100, pf.getProgress());

		// Walks back from index size-2; each prePage must restore exactly the start offset and
		// lines recorded going forward.
		for (int i = pages.size() - 2; i >= 0; i--) {
			pf.prePage();
			assertFalse(pf.isFirstPage());
			assertEquals((int) begins.get(i), pf.getBeginPostion());
			assertEquals(pages.get(i), pf.m_lines);
		}
		pf.prePage();
		assertTrue(pf.isFirstPage());
	}

	@Test
	public void pagingBackFromASavedPositionMeetsThatPage() throws Exception {
		pf.nextPage();
		pf.nextPage();
		int saved = pf.getBeginPostion();
		Vector<String> page = new Vector<String>(pf.m_lines);

		// continue reading: a new factory state with no page history
		pf.openBook(files.getFilePath(1, 10));
		pf.setBeginPos(saved);
		pf.onDrawText(canvas);
		assertEquals(page, pf.m_lines);
		pf.prePage();
		// Only requires an earlier start, since the break found backwards may differ; turning
		// forward again must land back on saved.
		assertTrue(pf.getBeginPostion() < saved);
		pf.nextPage();
		assertEquals(saved, pf.getBeginPostion());
		assertEquals(page, pf.m_lines);

		// the previous chapter opens at its last page
		pf.preChapter();
		// The last line shown must end the chapter text, and one more nextPage reaches the end.
		assertTrue(strip(text).endsWith(strip(pf.m_lines.lastElement())));
		pf.nextPage();
		assertTrue(pf.isLastPage());
	}

	@Test
	public void progressAndGbkText() throws Exception {
		// the progress bar: setProgress, then ReadActivity.reloadPage
		pf.setProgress(50);
		pf.initSetting();
		pf.onDrawText(canvas);
		// Offsets count the text with CRLF folded to LF, so 50 maps to half that length; for
		// example, 2000 such characters give 1000.
		assertEquals(text.replace("\r\n", "\n").length() / 2, pf.getBeginPostion());
		String rest = text.replace("\r\n", "\n").substring(pf.getBeginPostion());
		assertTrue(strip(rest).startsWith(strip(pf.m_lines.get(0))));

		FileOutputStream out = new FileOutputStream(files.getFilePath(1, 99999));
		// The lines read back must match the decoded text, so openBook has to read GBK bytes.
		out.write("　　导入的书，第一行。\r\n　　第二行。".getBytes("GBK"));
		out.close();
		pf.openBook(files.getFilePath(1, 99999));
		pf.reset(false);
		pf.onDrawText(canvas);
		// Each leading ideographic space shows as four ASCII spaces, and the line break between
		// paragraphs adds an empty line.
		assertEquals("        导入的书，第一行。", pf.m_lines.get(0));
		assertEquals("", pf.m_lines.get(1));
		assertEquals("        第二行。", pf.m_lines.get(2));
	}
}
