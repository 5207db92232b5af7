package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK in this build (made by WXAPIFactory).
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Answers by starting the app's wxapi.WXEntryActivity with the answer in its extras. */
	boolean sendReq(BaseReq req);

	/** Hands the answer an intent carries to handler.onResp; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
