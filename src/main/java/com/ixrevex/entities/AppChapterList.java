/*
 * Serializable page of a book's chapter list, with the page count and whether this page is the
 * last.
 */
package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppChapterList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public boolean IsLastPage; //是否为最后一页
	public int PageCount; //页数
	public int BId;
	public List<AppChapterItem> ChapterList; //章节列表
	
}
