/*
 * Serializable record of one comment: ids, title, author, logo URL, status, date, agree and
 * comment totals, book name and content.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppCommentDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public int bookId;
	public String title;
	public String author;
	public String logoUrl;
	public int status;
	public String date;
	public int AgreeTotal;
	public String bookName;
	public String content;
	public int CommentTotal; //评论总数

}
