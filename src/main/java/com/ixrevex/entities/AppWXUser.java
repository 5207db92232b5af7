/*
 * Serializable holder of a user profile: openid, nickname, sex, province, city, country, head
 * image URL, unionid and a list of privilege strings.
 */
package com.ixrevex.entities;

import java.io.Serializable;
import java.util.List;

public class AppWXUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public String openid;
	public String nickname;
	public int sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public String unionid;
	public List<String> privilege;

}
