/*
 * Serializable record of six ranking strings for hot, over and search, each for girl and for man,
 * and each with its own last-date string.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookRankInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String HotGirl;
	public String HotGirlLastDate;
	public String HotMan;
	public String HotManLastDate;
	public String OverGirl;
	public String OverGirlLastDate;
	public String OverMan;
	public String OverManLastDate;
	public String SearchGirl;
	public String SearchGirlLastDate;
	public String SearchMan;
	public String SearchManLastDate;
	
	
}
