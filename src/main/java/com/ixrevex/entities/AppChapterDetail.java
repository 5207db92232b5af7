/*
 * Serializable record of one chapter: book and chapter ids, title, content, the ids of the
 * chapters before and after, and the NoBooking and Vip values.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppChapterDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int BId;
	public int Id;
	public int NoBooking;
	public String Title;
	public String Content;
	public int PreChapterId;
	public int NextChapterId;
	public int Vip;

}
