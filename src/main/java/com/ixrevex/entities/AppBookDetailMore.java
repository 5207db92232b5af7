package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppBookDetailMore implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int BId;
	public String Name;
	public String CoverSmlUrl;
	public String CoverBigUrl;
	public String BClassName;
	public String Author;
	public String Description;
	public String CopyRightInfo;
	public String Introduction;
	public int Click;
	public int FlowerTotal;
	public int FreeChapter;
	public int TotalChapter;
	public int FirstCid;
	public String FirstName;
	public int LastCid;
	public String LastName;
	public int Words;
	public String OnlineDate;
	public int Status;
	public int UnitPrice;
	public int BookPrice;
	
	/**
	 * Related books as summary beans; null unless assigned.
	 */
	public List<AppBookDetail> RelateBooks;
	
	
}
