package com.ixrevex.entities;

/**
 * A book handed to the shelf (starter shelf, recommended books, cloud backup) with the chapter to
 * open first.
 */
public class HotImgFav {

	private int BId;
	private String Name;
	private String Author;
	private String Cover;
	private int FirstChapterId;

	public int getBId() {
		return BId;
	}

	public String getName() {
		return Name;
	}

	public String getAuthor() {
		return Author;
	}

	public String getCover() {
		return Cover;
	}

	public int getFirstChapterId() {
		return FirstChapterId;
	}
}
