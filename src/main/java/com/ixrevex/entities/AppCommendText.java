/*
 * Serializable bean of a text recommendation: book number, class name, title, author and remark,
 * reached through getters and setters that store values unchanged.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppCommendText implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int BId;
	private String ClsName;
	private String Title;
	private String Author;
	private String Remark;
	
	public int getBId() {
		return BId;
	}
	/**
	 * The assignment works without this. only because the parameter's first letter differs in case
	 * from the field's; a matching name would leave BId unchanged.
	 */
	public void setBId(int bId) {
		BId = bId;
	}
	public String getClsName() {
		return ClsName;
	}
	public void setClsName(String clsName) {
		ClsName = clsName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	
	
}
