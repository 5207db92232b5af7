package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK in this build. There is no WeChat here: a request is answered the way
 * WeChat answers, by starting the app's <package>.wxapi.WXEntryActivity with the answer in the
 * intent's extras, which handleIntent hands to onResp. A sign-in (SendAuth.Req) answers errCode -2
 * (the user cancelled) unless a test has set the authorization code it hands back with
 * setTestAuthCode; a share (SendMessageToWX.Req) is accepted and answers errCode 0.
 */
public class WXAPIFactory {
	private static final int ERR_USER_CANCEL = -2;

	private static String testAuthCode;

	/** Test-only: the code the next sign-ins hand back, until called again; null means cancelled. */
	public static void setTestAuthCode(String code) {
		testAuthCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	/**
	 * appId and checkSignature are ignored in this stub; the WeChat SDK registers and sends with
	 * that app id and, when asked, checks WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = ((SendAuth.Req) req).state;
				auth.code = testAuthCode;
				auth.errCode = testAuthCode == null ? ERR_USER_CANCEL : 0;
				resp = auth;
			} else if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
					.putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
				return false;
			}
			handler.onResp(extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE
					? new SendAuth.Resp(extras) : new SendMessageToWX.Resp(extras));
			return true;
		}
	}
}
