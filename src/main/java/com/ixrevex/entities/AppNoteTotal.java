package com.ixrevex.entities;

/**
 * Unread notes of a user (user.aspx act=getnote).
 */
public class AppNoteTotal {

	/**
	 * Unread count. There is no setter, so only writing the field by name can fill it.
	 */
	private int Cmd; //未读消息数

	public int getCmd() {
		return Cmd;
	}
}
