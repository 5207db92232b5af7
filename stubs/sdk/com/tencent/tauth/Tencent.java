package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ connect SDK in this build. There is no QQ here: login answers onCancel (the
 * user cancelled) unless a test has set the account it hands back with setTestAccount; then it
 * answers onComplete with {access_token, expires_in, openid} of that account, and UserInfo answers
 * that account's profile. A share to QQ or Qzone is accepted and answers onComplete({"ret":0}).
 * Answers come on the main thread after the call returns, so onActivityResultData has nothing to
 * hand on.
 */
public class Tencent {
	/** The lifetime, in seconds, of a token this stand-in issues. */
	private static final String EXPIRES_IN = "7776000";

	private static String testOpenId, testToken;
	private static JSONObject testProfile;

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresIn;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * Test-only: the account the next logins hand back, until called again; a null openId means
	 * no account (login is cancelled).
	 */
	public static void setTestAccount(String openId, String accessToken, String nickname,
			String figureUrl, String gender) {
		testOpenId = openId;
		testToken = accessToken;
		testProfile = openId == null ? null
				: json("nickname", nickname, "figureurl_qq_2", figureUrl, "gender", gender);
	}

	private static JSONObject json(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	/** The test account's profile when the token is that account's, else null (used by UserInfo). */
	public static JSONObject profileOf(QQToken token) {
		if (testProfile != null && testOpenId.equals(token.openId)
				&& TextUtils.equals(testToken, token.accessToken)) {
			return testProfile;
		}
		return null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	private static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The activity and scope are ignored in this stub; the QQ SDK starts its login from that
	 * activity, asking for that scope.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		if (testOpenId == null) {
			answer(() -> listener.onCancel());
			return;
		}
		final JSONObject values = json("access_token", testToken, "expires_in", EXPIRES_IN,
				"openid", testOpenId);
		answer(() -> listener.onComplete(values));
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	/** expires: the token's lifetime in seconds. */
	public void setAccessToken(String token, String expires) {
		accessToken = token;
		expiresIn = Long.parseLong(expires);
		expiresAt = System.currentTimeMillis() + expiresIn * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& System.currentTimeMillis() < expiresAt;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, openId, accessToken);
	}

	public String getOpenId() {
		return openId;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("Qzone", params, listener);
	}

	private void share(String to, Bundle params, final IUiListener listener) {
		Log.i("Tencent", "share to " + to + ": " + params.getString("title") + " "
				+ params.getString("targetUrl"));
		answer(() -> listener.onComplete(json("ret", 0)));
	}
}
