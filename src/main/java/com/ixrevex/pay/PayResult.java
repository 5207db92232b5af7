/*
 * Splits the Alipay result string into resultStatus, result and memo. A null or empty string, or a
 * part it cannot parse, leaves the matching field null. toString rebuilds the same layout.
 */
package com.ixrevex.pay;

import android.text.TextUtils;

/**
 * 支付宝返回的结果串：resultStatus={9000};result={...};memo={...}。
 * resultStatus 9000 支付成功，8000 结果确认中，其他为失败。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// 只在 "；键={" 之前分段，result 里的分号不受影响
		for (String param : rawResult.split(";(?=\\w+=\\{)")) {
			// For "memo={ok}", eq is 4 and close is 8, so the value is "ok"; lastIndexOf keeps any
			// braces inside the value.
			int eq = param.indexOf("={");
			int close = param.lastIndexOf('}');
			if (eq < 0 || close < eq) {
				continue;
			}
			String key = param.substring(0, eq).trim();
			String value = param.substring(eq + 2, close);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
