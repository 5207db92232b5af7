package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK in this build: the token a sign-in hands back, read from its values
 * (uid, access_token, expires_in in seconds, phone_num).
 */
public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;
	private String phoneNum;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.uid = values.getString("uid");
			t.token = values.getString("access_token");
			t.phoneNum = values.getString("phone_num");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	/** When the token runs out, in milliseconds since 1970. */
	public long getExpiresTime() {
		return expiresTime;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
