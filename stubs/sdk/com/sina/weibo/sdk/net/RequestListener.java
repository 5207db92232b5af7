package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK in this build: what a Weibo API call answers (the reply text, or an
 * error).
 */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
