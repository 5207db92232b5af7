/*
 * Serializable bean of a user's profile and balances: source, phone, nickname, id, book coins,
 * welfare coins, name, avatar and expiry string. Paired accessors store and return each value
 * unchanged.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uFrom;  //用户来源
	private String uPhone;  //手机号码
	private String niceName; //昵称
	private int uId;      //用户号
	private int TotalMoney; //购书币
	private int TotalGiveMoney; //福利币
	private String uName; //用户名称	
	private String LogoUrl; //用户头像
	/**
	 * The expiry is a plain string that is never parsed or compared here.
	 */
	private String ExpireDate; //过期时间 

	/**
	 * Setters for lower-case fields need this. because their parameters share the field name,
	 * while the capitalised fields differ from their parameters by case.
	 */
	public int getuFrom() {
		return uFrom;
	}

	public void setuFrom(int uFrom) {
		this.uFrom = uFrom;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	/**
	 * Callers must use the exact spelling getniceName and setniceName, with a lower-case n after
	 * get and set.
	 */
	public String getniceName() {
		return niceName;
	}

	public void setniceName(String niceName) {
		this.niceName = niceName;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public int getTotalMoney() {
		return TotalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		TotalMoney = totalMoney;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public int getTotalGiveMoney() {
		return TotalGiveMoney;
	}

	public void setTotalGiveMoney(int totalGiveMoney) {
		TotalGiveMoney = totalGiveMoney;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}

}
