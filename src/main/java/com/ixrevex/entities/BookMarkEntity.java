/*
 * Holds one bookmark: its reading position (pos, chapterid, progress), the book it belongs to
 * (bookid, bookmd5, filepath), its name and info text, and when it was added. The class has only
 * plain accessors, and id can be set but has no getter here.
 */
package com.ixrevex.entities;

import java.util.Date;

/**
 * A row of the bookmark table.
 */
public class BookMarkEntity {

	private int id;
	private String markName;
	private String bookmd5;
	private int pos;
	private int chapterid;
	private String info;
	private float progress;
	private String filepath;
	private int bookid;
	/**
	 * The setter keeps the Date reference passed in, so later changes the caller makes to that
	 * Date show here too.
	 */
	private Date addtime;

	public void setId(int id) {
		this.id = id;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getBookmd5() {
		return bookmd5;
	}

	public void setBookmd5(String bookmd5) {
		this.bookmd5 = bookmd5;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}
}
