/*
 * Serializable record of two available-money amounts and a price, with the book, chapter, title,
 * user and word count.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookingInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int MoneyAvailable;
	public int MoneyGiveAvailable;
	public int Price;
	public int BId;
	public int CId;
	public String Title;
	public int UId;
	public int Words;
	
}
