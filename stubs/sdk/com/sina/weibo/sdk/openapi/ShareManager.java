package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Weibo share helper in this build: there is no Weibo here, so a share is
 * accepted and only logged.
 */
public class ShareManager {

	public class ShareContentText {
		public final String text;

		public ShareContentText(String text) {
			this.text = text;
		}
	}

	public void registSina(Activity activity) {
	}

	public void shareBySina(ShareContentText content, Activity activity) {
		Log.i("ShareManager", "share to Weibo: " + content.text);
	}
}
