/*
 * Serializable holder of token response fields: access and refresh tokens, an expires_in count,
 * openid, scope and unionid.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class AppWXToken implements Serializable {

	private static final long serialVersionUID = 1L;

	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
	
}
