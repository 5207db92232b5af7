/*
 * Lays out one chapter of text into pages on top of PageFactory's positions, line budget and
 * paint. openBook loads the whole file as a String and resets the layout state. pageDown fills
 * lines forward from m_mbBufEnd through nextLine until the height budget runs out. pageUp walks
 * paragraphs backward from m_mbBufBegin to find where the previous page starts, moves both
 * positions there and leaves pageUpEnd, so the next pageDown stops exactly at the old page start.
 */
package com.ixrevex.readhelper;

import android.content.Context;

import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 文本排版：整章读入内存，位置(m_mbBufBegin/m_mbBufEnd)是文字的字符下标。
 * 段首去掉空白并缩进 AddSpaceString，段与段之间放一个 "" 表示段间距。
 */
public class TxtPageFactory extends PageFactory {
	private String content = ""; // 本章文字
	/** pageUp 求出的上一页到此为止，保证上一页与当前页首尾相接 */
	private int pageUpEnd = -1;

	public TxtPageFactory(Context context, int w, int h,
			ReadSettingEntity settingEntity, int sbarHeight) {
		super(context, w, h, settingEntity, sbarHeight);
	}

	@Override
	public void openBook(String strFilePath) throws IOException {
		File file = new File(strFilePath);
		// 导入的txt可能是GBK或UTF-16，章节文件是UTF-8
		charsetName = FileHelper.getFileIncode(file);
		// Line ends are normalised so paragraph checks only look for '\n'; "a\r\nb" and "a\rb"
		// both become "a\nb".
		String text = new String(FileHelper.readBytes(file), charsetName).replace("\r\n", "\n").replace('\r', '\n');
		// A leading byte-order mark is dropped so it is not laid out as text.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		content = text;
		m_mbBufLen = content.length();
		m_lines.clear();
		pageStack.clear();
		pageUpEnd = -1;
	}

	private boolean isParagraphStart(int pos) {
		return pos == 0 || content.charAt(pos - 1) == '\n';
	}

	/** 段首跳过空白(含空行) */
	private int skipBlank(int pos) {
		while (pos < m_mbBufLen && isWhitespace(content.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	/**
	 * 从 pos(非空白)排出一行，行文字放进 line[0]，返回下一行的起点；
	 * 段末时返回换行符之后的位置。
	 */
	private int nextLine(int pos, boolean indent, String[] line) {
		int paraEnd = content.indexOf('\n', pos);
		if (paraEnd < 0) {
			paraEnd = m_mbBufLen;
		}
		String prefix = indent ? AddSpaceString : "";
		// Only a paragraph's first line pays for the indent prefix.
		float room = mVisibleWidth - mPaint.measureText(prefix);
		// 一行放不下 256 个字，只量这么多，长段落不必每行整段复制
		int n = mPaint.breakText(content, pos, Math.min(paraEnd, pos + 256), true, room, null);
		// At least one character per line, even when none fits, so layout always moves forward.
		if (n < 1) {
			n = 1;
		}
		int hung = 0;
		// 标点不放行首，挤进本行(最多两个，如"。”")
		while (hung < 2 && pos + n < paraEnd && containPunctuation(content.charAt(pos + n))) {
			n++;
			hung++;
		}
		if (hung == 0 && pos + n < paraEnd) {
			char c = content.charAt(pos + n);
			// When the break falls inside a run of word characters, n moves back to the start of
			// that run. If the whole line is one run (k reaches 0), the break stays where
			// breakText put it.
			if (getCharType(c) && getCharType(content.charAt(pos + n - 1))) {
				// 英文单词、数字不拆开
				int k = n;
				while (k > 0 && getCharType(content.charAt(pos + k - 1))) {
					k--;
				}
				if (k > 0) {
					n = k;
				}
			}
		}
		line[0] = prefix + content.substring(pos, pos + n);
		int next = pos + n;
		if (next >= paraEnd) {
			// At a paragraph end, next moves past the '\n', so isParagraphStart(next) tells
			// callers a new paragraph follows; at the end of the text it stops at m_mbBufLen.
			next = Math.min(paraEnd + 1, m_mbBufLen);
		}
		return next;
	}

	@Override
	protected Vector<String> pageDown() throws UnsupportedEncodingException {
		isShowChapterName();
		Vector<String> lines = new Vector<String>();
		// Read and cleared here, so only the first pageDown after pageUp stops at the old page
		// start, and only when that start lies ahead of m_mbBufEnd.
		int limit = pageUpEnd;
		pageUpEnd = -1;
		int budget = mLineCount * lineHeight;
		int used = 0;
		int words = 0;
		boolean gap = false; // 上一段已结束，下一行前要留段间距
		int pos = m_mbBufEnd;
		String[] line = new String[1];
		while (pos < m_mbBufLen) {
			int lineStart = pos;
			boolean indent = isParagraphStart(pos);
			if (indent) {
				pos = skipBlank(pos);
				if (pos >= m_mbBufLen) {
					break;
				}
			}
			// A line that opens a new paragraph also pays the paragraph gap: with lineHeight 40
			// and a gap of 20 it costs 60 of the budget.
			int cost = lineHeight + (gap ? setting.getEmptyLineHeight() : 0);
			if (used + cost > budget || (limit > m_mbBufEnd && lineStart >= limit)) {
				pos = lineStart;
				break;
			}
			int next = nextLine(pos, indent, line);
			if (gap) {
				lines.add("");
			}
			lines.add(line[0]);
			words++;
			used += cost;
			gap = isParagraphStart(next);
			pos = next;
		}
		wordLineCount = words;
		m_mbBufEnd = pos;
		return lines;
	}

	@Override
	protected Vector<String> pageUp() throws UnsupportedEncodingException {
		isShowChapterName(); // 当前不是首页，得到一整页的行数
		int budget = mLineCount * lineHeight;
		int used = 0;
		int end = m_mbBufBegin;
		int begin = end;
		String[] line = new String[1];
		while (end > 0) {
			// 包含 end 前一个字符的那一段，从段首正向排版到 end
			int paraStart = end >= 2 ? content.lastIndexOf('\n', end - 2) + 1 : 0;
			List<Integer> starts = new ArrayList<Integer>();
			int pos = paraStart;
			while (pos < end) {
				boolean indent = isParagraphStart(pos);
				int start = pos;
				if (indent) {
					pos = skipBlank(pos);
					if (pos >= end) {
						break;
					}
				}
				starts.add(start);
				pos = nextLine(pos, indent, line);
			}
			// 该段之后本页已有文字时，段末留段间距
			boolean gap = used > 0 && isParagraphStart(end);
			for (int i = starts.size() - 1; i >= 0; i--) {
				int cost = lineHeight + (gap ? setting.getEmptyLineHeight() : 0);
				if (used + cost > budget) {
					// The page is full, so the previous page begins at the last line that fit.
					return backTo(begin);
				}
				used += cost;
				begin = starts.get(i);
				gap = false;
			}
			end = paraStart;
		}
		return backTo(0);
	}

	private Vector<String> backTo(int begin) {
		// Stores the old start as pageDown's limit and returns no lines; both positions now point
		// at the new start, so the next pageDown lays out the previous page.
		pageUpEnd = m_mbBufBegin;
		m_mbBufBegin = begin;
		m_mbBufEnd = begin;
		return new Vector<String>();
	}
}
