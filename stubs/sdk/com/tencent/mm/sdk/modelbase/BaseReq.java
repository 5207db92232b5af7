package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK in this build: a request the app sends through IWXAPI.sendReq.
 */
public abstract class BaseReq {
	public String transaction;
}
