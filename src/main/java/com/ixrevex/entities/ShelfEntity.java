/*
 * Holds one bookshelf entry: the book's identity, reading position and progress, file details and
 * several status flags. It has no logic beyond getters and setters, apart from the image fallback
 * and the download check below.
 */
package com.ixrevex.entities;

import java.util.Date;

public class ShelfEntity {
	private int id;//书架id
	private int bookid;//书籍id
	private String bookname;
	/**
	 * Integer fields default to 0 and needupload to true until set; progress, readdate and the
	 * string fields stay null until their setters run.
	 */
	private int chapterid = 0;
	private int pos;//书籍位置
	private String imageurl;
	private String chaptername;
	/**
	 * A boxed Float, so getProgress returns null for an entry whose progress was never set, and
	 * unboxing that result throws NullPointerException.
	 */
	private Float progress;
	private Date readdate;
	private String bookfile;
	private int shelfmod;
	private String encoding;
	private int filetype = 0;
	private String author;
	private int parentId = 0; //父book id
	private int bookstatus = 0;//是否更新等状态
	private int newchapterid = 0; //最新章节id
	private int shownewstatus = 0;
	private int showviped = 0;
	private int downloadfinish = 0;

	private boolean needupload = true;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getBookfile() {
		return bookfile;
	}
	public void setBookfile(String bookfile) {
		this.bookfile = bookfile;
	}
	public int getBookid() {
		return bookid;
	}
	public void setBookid(int bookid) {
		this.bookid = bookid;
	}
	/**
	 * @return the chapterid
	 */
	public int getChapterid() {
		return chapterid;
	}

	/**
	 * @param chapterid the chapterid to set
	 */
	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getImageurl() {
		// Falls back to bookname when no image URL was set, so the result is null only when both
		// fields are null.
		return imageurl==null?bookname:imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	/**
	 * @return the chaptername
	 */
	public String getChaptername() {
		return chaptername;
	}
	/**
	 * @param chaptername the chaptername to set
	 */
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	/**
	 * @param progress the progress to set
	 */
	public void setProgress(Float progress) {
		this.progress = progress;
	}

	public Float getProgress() {
		return progress;
	}

	public Date getReaddate() {
		return readdate;
	}

	public void setReaddate(Date readdate) {
		this.readdate = readdate;
	}

	public int getShelfmod() {
		return shelfmod;
	}

	public void setShelfmod(int shelfmod) {
		this.shelfmod = shelfmod;
	}
	
	public String getEncoding() {
		return encoding;
	}	
	
    public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
    
    /**
	 * @return the filetype
	 */
	public int getFiletype() {
		return filetype;
	}

	/**
	 * @param filetype the filetype to set
	 */
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getBookStatus() {
		return bookstatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookstatus = bookStatus;
	}

	public int getNewChapterId() {
		return newchapterid;
	}

	public void setNewChapterId(int newChapterId) {
		this.newchapterid = newChapterId;
	}

	public int getShowNewStatus() {
		return shownewstatus;
	}

	public void setShowNewStatus(int showNewStatus) {
		this.shownewstatus = showNewStatus;
	}

	public boolean getNeedupload() {
		return needupload;
	}

	public void setNeedupload(boolean flag) {
		needupload = flag;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	
	
	public int getShowviped() {
		return showviped;
	}
	
	public void setShowviped(int isshowviped) {
		this.showviped = isshowviped;
	}
	
	
	public int getDownloadfinish() {
		return downloadfinish;
	}
	
	public void setDownloadfinish(int downloadfinish) {
		this.downloadfinish = downloadfinish;
	}
	
	public boolean isDownloadfinish() {
		// True only when downloadfinish is exactly 1; the default 0 and any other value, such as
		// 2, give false.
		return downloadfinish == 1;
	}
	
}
