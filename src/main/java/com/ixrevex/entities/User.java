/*
 * Plain holder of the account fields: id, username, nickname, avatar URL, phone and uFrom. Each
 * field has a getter and a setter, and the class does no checking or conversion itself.
 */
package com.ixrevex.entities;

/**
 * The signed-in account kept on the device by UserLocal; uFrom 10 marks the device guest.
 */
public class User {

	/**
	 * Stays 0 until set.
	 */
	private int id;
	private String username;
	private String nickname;
	private String headportraitUrl;
	private String phone;
	private int uFrom;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadportraitUrl() {
		return headportraitUrl;
	}

	public void setHeadportraitUrl(String headportraitUrl) {
		this.headportraitUrl = headportraitUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getuFrom() {
		return uFrom;
	}

	public void setuFrom(int uFrom) {
		this.uFrom = uFrom;
	}
}
