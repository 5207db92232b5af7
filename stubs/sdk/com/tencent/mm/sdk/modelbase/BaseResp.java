package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK in this build: the answer to a request, carried to the app's
 * wxapi.WXEntryActivity in its intent extras (toBundle/fromBundle) and handed to onResp.
 * errCode 0 is success, -2 is cancelled by the user.
 */
public abstract class BaseResp {
	public static final String KEY_TYPE = "wx_resp_type";
	private static final String KEY_ERR_CODE = "wx_resp_err_code";
	private static final String KEY_TRANSACTION = "wx_resp_transaction";

	public int errCode;
	public String transaction;

	/** 1 sign-in, 2 share. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
