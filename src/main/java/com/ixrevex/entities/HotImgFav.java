package com.ixrevex.entities;

/**
 * A book handed to the shelf (starter shelf, recommended books, cloud backup) with the chapter to
 * open first.
 */
public class HotImgFav extends HotImg {

	/**
	 * Filled by name like HotImg's fields.
	 */
	private int FirstChapterId;

	public int getFirstChapterId() {
		return FirstChapterId;
	}
}
