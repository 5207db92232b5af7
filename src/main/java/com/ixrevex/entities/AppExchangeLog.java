/*
 * Serializable bean of one exchange log entry: user, creation date, book and chapter numbers and
 * names, amount and money class, held through getters and setters. isFull derives a flag from
 * ChapterId alone.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppExchangeLog implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int UId; //用户号
	private String CreateDate; //创建时间
	private String ChapterName;  //章节名称
	private int BookId;  //书号
	private int ChapterId;  //章节号
	/**
	 * Plain int amount with no range check, so a negative value is stored as given.
	 */
	private int BookMoney;  //金额
	private int MoneyClass;  //兑换类型(0:书币，1:福利币，2:其他费用，小一章)
	private String BookName; //书名
	
	public int getUId() {
		return UId;
	}
	public void setUId(int uId) {
		UId = uId;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public int getBookId() {
		return BookId;
	}
	public void setBookId(int bookId) {
		BookId = bookId;
	}
	public int getChapterId() {
		return ChapterId;
	}
	public void setChapterId(int chapterId) {
		ChapterId = chapterId;
	}
	public int getBookMoney() {
		return BookMoney;
	}
	public void setBookMoney(int bookMoney) {
		BookMoney = bookMoney;
	}
	public int getMoneyClass() {
		return MoneyClass;
	}
	public void setMoneyClass(int moneyClass) {
		MoneyClass = moneyClass;
	}
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	public String getChapterName() {
		return ChapterName;
	}
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}
	/**
	 * True only when ChapterId is 0, which is also its default if setChapterId was never called;
	 * for example ChapterId 0 gives true and 125 gives false.
	 */
	public boolean isFull(){
		return this.ChapterId == 0;
	}
	
}
