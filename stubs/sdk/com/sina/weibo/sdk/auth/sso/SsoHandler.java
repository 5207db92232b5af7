package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK in this build. There is no Weibo here: authorize answers onCancel
 * (the user cancelled) unless a test has set the account it hands back with setTestAccount; then
 * it answers onComplete with that account's uid, access_token and expires_in, and UsersAPI.show
 * answers that account's user. Answers come on the main thread after the call returns, so
 * authorizeCallBack has nothing to hand on.
 */
public class SsoHandler {
	/** The lifetime, in seconds, of a token this stand-in issues. */
	private static final String EXPIRES_IN = "7776000";

	private static String testUid, testToken, testUser;

	/**
	 * The activity and authInfo are ignored here; the Weibo SDK signs in from that activity with
	 * that key, redirect and scope.
	 */
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Test-only: the account the next sign-ins hand back, until called again; uid (digits) null
	 * means no account (sign-in is cancelled).
	 */
	public static void setTestAccount(String uid, String accessToken, String screenName,
			String profileImageUrl, String gender) {
		testUid = uid;
		testToken = accessToken;
		testUser = null;
		if (uid != null) {
			try {
				testUser = new JSONObject().put("id", Long.parseLong(uid))
						.put("screen_name", screenName).put("profile_image_url", profileImageUrl)
						.put("gender", gender).toString();
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** The test account's user as JSON when uid and token are that account's, else null (used by UsersAPI). */
	public static String userOf(long uid, String accessToken) {
		if (testUser != null && String.valueOf(uid).equals(testUid)
				&& TextUtils.equals(testToken, accessToken)) {
			return testUser;
		}
		return null;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		if (testUid != null) {
			values.putString("uid", testUid);
			values.putString("access_token", testToken);
			values.putString("expires_in", EXPIRES_IN);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (values.isEmpty()) {
				listener.onCancel();
			} else {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
