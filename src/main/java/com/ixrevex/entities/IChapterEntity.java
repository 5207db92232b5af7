package com.ixrevex.entities;

/**
 * A chapter row of the ichapter table. PreviousChapterId "0" marks the first chapter, NextChapterId
 * "0" the last online chapter and "-1" the last local one.
 */
public class IChapterEntity {
	 public int ID;
	 public int BookID;
	 public String ChapterName;
	 public int IsVipChapter;
	 public int categoryid;
	 /**
	  * Kept as strings, so the "0" and "-1" markers compare as text. CacheBookService writes them
	  * with String.valueOf.
	  */
	 public String PreviousChapterId;
	 public String NextChapterId;
	 public String ChapterCategoryName;
	 //1 与 IsVipChapter 1 一起表示限时免费
	 public int noBooking;
	 public int Chapter_ID;
}
