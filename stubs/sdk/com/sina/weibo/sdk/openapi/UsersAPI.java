package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Weibo SDK in this build: show answers, on the main thread, the user JSON of the
 * test account the token was issued for (see SsoHandler), or a WeiboException for any other.
 */
public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, final RequestListener listener) {
		final String user = SsoHandler.userOf(uid, token.getToken());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (user != null) {
				listener.onComplete(user);
			} else {
				listener.onWeiboException(new WeiboException("no such user for this token"));
			}
		});
	}
}
