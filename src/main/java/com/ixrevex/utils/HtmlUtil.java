package com.ixrevex.utils;

import org.jsoup.Jsoup;

public class HtmlUtil {

	/**
	 * Plain text of an HTML fragment; null gives "".
	 */
	public static String getTextFromHtml(String html) {
		if (html == null)
			return "";
		// Tags are dropped, entities decoded and whitespace collapsed.
		return Jsoup.parse(html).text();
	}
}
