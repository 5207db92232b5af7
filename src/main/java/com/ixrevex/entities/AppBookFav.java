/*
 * Serializable record of a saved book entry: book and chapter numbers, a Begin value, words text,
 * creation date and image URL.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookFav implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int BId;
	public String BName;
	public int CId;
	public int Begin;
	public String Words;
	public String CreateDate;
	public String ImgUrl;
	
}
