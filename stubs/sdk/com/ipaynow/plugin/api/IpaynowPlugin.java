package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * Stand-in for the ipaynow payment plugin in this build. There is no payment channel here: pay
 * shows the default loading, then, on the main thread, closes the loading and hands the result
 * receiver respCode "02" (cancelled by the user) unless a test has called setNextPaid(true); then
 * that one payment answers "00" (paid) and the flag is spent.
 */
public class IpaynowPlugin {
	private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
	private static boolean nextPaid;

	private DefaultLoading defaultLoading;
	private IpaynowLoading loading;
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return INSTANCE;
	}

	/** Test-only: true makes the next payment answer paid; false takes that back. */
	public static synchronized void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	private static synchronized boolean takePaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	public IpaynowPlugin init(Context context) {
		defaultLoading = new DefaultLoading(context);
		loading = null;
		return this;
	}

	/** The real plugin checks the phone before paying; there is nothing to check here. */
	public IpaynowPlugin unCkeckEnvironment() {
		return this;
	}

	public IpaynowLoading getDefaultLoading() {
		return defaultLoading;
	}

	public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
		this.loading = loading;
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/**
	 * message is never read; the real plugin pays the order it describes.
	 */
	public void pay(String message) {
		final ResponseParams params = new ResponseParams();
		if (takePaid()) {
			params.respCode = "00";
			params.respMsg = "支付成功";
		} else {
			params.respCode = "02";
			params.respMsg = "用户取消";
		}
		params.errorCode = "";
		final IpaynowLoading shown = loading != null ? loading : defaultLoading;
		final ReceivePayResult to = receiver;
		defaultLoading.show();
		new Handler(Looper.getMainLooper()).post(() -> {
			shown.dismiss();
			defaultLoading.dismiss();
			if (to != null) {
				to.onIpaynowTransResult(params);
			}
		});
	}

	/** A spinner over the activity that started the payment. */
	private static class DefaultLoading implements IpaynowLoading {
		private final Activity activity;
		private final ProgressDialog dialog;

		DefaultLoading(Context context) {
			activity = context instanceof Activity ? (Activity) context : null;
			dialog = activity != null ? new ProgressDialog(activity) : null;
		}

		void show() {
			if (dialog != null && !activity.isFinishing()) {
				dialog.show();
			}
		}

		@Override
		public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
