package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK in this build. There is no Alipay here: pay answers that the user
 * cancelled (resultStatus 6001) unless a test has called setNextPaid(true); then that one
 * payment answers paid (resultStatus 9000) and the flag is spent. The answer has the form
 * resultStatus={..};result={..};memo={..}, result holding the order on success.
 */
public class PayTask {
	private static boolean nextPaid;

	public PayTask(Activity activity) {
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

	/**
	 * showLoading is ignored, unlike the Alipay SDK's loading view.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (takePaid()) {
			return "resultStatus={9000};result={" + orderInfo + "};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
