package com.tencent.connect.auth;

/**
 * Stand-in for the QQ connect SDK in this build: the session a Tencent instance hands to
 * UserInfo (app id, openid, access token).
 */
public class QQToken {
	public final String appId;
	public final String openId;
	public final String accessToken;

	public QQToken(String appId, String openId, String accessToken) {
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
