package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK in this build: what a QQ sign-in, profile or share request
 * answers. onComplete gets a JSONObject.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
