/*
 * Serializable bean of a book's summary data: number, name, small and big cover strings, class
 * number, author, introduction, click count, free and total chapter counts, and word count. Every
 * field is private and reached only through a getter and setter pair that stores or returns the
 * value as is, with no checks.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int BId;
	/**
	 * String fields stay null until their setter runs.
	 */
	private String Name;
	private String CoverSml;
	private String CoverBig; 
	private int BClass;
	private String Author;
	private String Introduction;
	/**
	 * Int counts default to 0 when never set, which can't be told apart from a real zero.
	 */
	private int Click;
	/**
	 * No rule here ties FreeChapter to TotalChapter; each setter takes any int.
	 */
	private int FreeChapter;
	private int TotalChapter;
	private int Words;

	public int getBId() {
		return BId;
	}

	public void setBId(int bId) {
		BId = bId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCoverSml() {
		return CoverSml;
	}

	public void setCoverSml(String coverSml) {
		CoverSml = coverSml;
	}
	
	public String getCoverBig() {
		return CoverBig;
	}

	public void setCoverBig(String coverBig) {
		CoverBig = coverBig;
	}

	public int getBClass() {
		return BClass;
	}
	public void setBClass(int bClass) {
		BClass = bClass;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getIntroduction() {
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	public int getClick() {
		return Click;
	}
	public void setClick(int click) {
		Click = click;
	}
	public int getFreeChapter() {
		return FreeChapter;
	}
	public void setFreeChapter(int freeChapter) {
		FreeChapter = freeChapter;
	}
	public int getTotalChapter() {
		return TotalChapter;
	}
	public void setTotalChapter(int totalChapter) {
		TotalChapter = totalChapter;
	}
	public int getWords() {
		return Words;
	}
	public void setWords(int words) {
		Words = words;
	}

}
