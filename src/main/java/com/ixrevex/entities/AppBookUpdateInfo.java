/*
 * Serializable bean of a book number, its update status and its latest chapter id, each behind a
 * getter and setter.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppBookUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int bId; //书号
	private int statusOver; //更新状态
	private int LastChapterId; //最新一章

	/**
	 * The accessors keep the lower-case field spelling, getbId and setbId, and callers must match
	 * it exactly.
	 */
	public int getbId() {
		return bId;
	}

	public void setbId(int bId) {
		this.bId = bId;
	}

	public int getStatusOver() {
		return statusOver;
	}

	public void setStatusOver(int statusOver) {
		this.statusOver = statusOver;
	}

	public int getLastChapterId() {
		return LastChapterId;
	}

	public void setLastChapterId(int lastChapterId) {
		LastChapterId = lastChapterId;
	}
	
}
