/*
 * Serializable page of feedback entries, with paging totals and a canFeedBack int value.
 */
package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppFeedBack implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public int totalCount;
	public int canFeedBack;
	
	public List<AppFeedBackDetail> FeedBackList;

}
