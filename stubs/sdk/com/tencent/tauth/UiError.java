package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK in this build: the error a QQ request hands to
 * IUiListener.onError.
 */
public class UiError {
	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
