package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK in this build: a failed Weibo call.
 */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
