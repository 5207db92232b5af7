package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Stand-in for the QQ connect SDK in this build: getUserInfo answers, on the main thread, with the
 * profile of the test account the token was issued for (nickname, figureurl_qq_2, gender), or
 * with an error when the token is not that account's.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject profile = Tencent.profileOf(token);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (profile != null) {
				listener.onComplete(profile);
			} else {
				listener.onError(new UiError(-1, "token not valid"));
			}
		});
	}
}
