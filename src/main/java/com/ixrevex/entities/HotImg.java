package com.ixrevex.entities;

/**
 * A hot book of the search page (bookcmt.aspx act=geti).
 */
public class HotImg {

	/**
	 * No setters, so the fields can only be filled by name. Keep the names as the reply spells
	 * them.
	 */
	private int BId;
	private String Name;
	private String Author;
	private String Description;
	private String Cover;

	public int getBId() {
		return BId;
	}

	public String getName() {
		return Name;
	}

	public String getAuthor() {
		return Author;
	}

	public String getDescription() {
		return Description;
	}

	public String getCover() {
		return Cover;
	}
}
