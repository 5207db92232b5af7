/*
 * Serializable bean of one payment log entry: pay number, pay method, amount, date, remark, coins
 * given and used class. Each is behind a getter and setter with no checks.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppPaymentLog implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int payId; //支付号
	/**
	 * The pay method is kept as free text, unlike the int PayUsedClass.
	 */
	private String payClass; //支付方式
	private int BookMoney; //支付金额
	/**
	 * The date is a plain string; no format is parsed or checked here.
	 */
	private String PayDate; //支付日期
	private String Comment; //备注
	private int BookMoneyGive; //赠送币数
	private int PayUsedClass; //支付类别

	public int getPayId() {
		return payId;
	}

	/**
	 * The parameter has the same name as the field, so this. is required; without it the parameter
	 * would be assigned to itself.
	 */
	public void setPayId(int payId) {
		this.payId = payId;
	}

	public String getPayClass() {
		return payClass;
	}

	public void setPayClass(String payClass) {
		this.payClass = payClass;
	}

	public int getBookMoney() {
		return BookMoney;
	}

	public void setBookMoney(int bookMoney) {
		BookMoney = bookMoney;
	}

	public String getPayDate() {
		return PayDate;
	}

	public void setPayDate(String payDate) {
		PayDate = payDate;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public int getBookMoneyGive() {
		return BookMoneyGive;
	}

	public void setBookMoneyGive(int bookMoneyGive) {
		BookMoneyGive = bookMoneyGive;
	}

	public int getPayUsedClass() {
		return PayUsedClass;
	}

	public void setPayUsedClass(int payUsedClass) {
		PayUsedClass = payUsedClass;
	}

	
}
