/*
 * Serializable page of comments for one book, with paging totals and the current page's entries.
 */
package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppComment implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int bookId;
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public int totalCount;
	
	public List<AppCommentDetail> commentList;

}
