package com.ipaynow.plugin.utils;

/**
 * Stand-in for the ipaynow plugin in this build: the order fields of a payment, joined into the
 * message the app signs.
 */
public class PreSignMessageUtil {
	public String appId, mhtOrderNo, mhtOrderName, mhtOrderAmt, mhtOrderDetail, mhtOrderStartTime,
			mhtReserved, notifyUrl, mhtOrderType, mhtCurrencyType, mhtOrderTimeOut, mhtCharset,
			payChannelType, consumerId, mhtSubAppId, consumerName, mhtLimitPay;

	/** key=value pairs of the fields set (not null or empty), joined with '&'. */
	public String generatePreSignMessage() {
		String[] pairs = { "appId", appId, "mhtOrderNo", mhtOrderNo, "mhtOrderName", mhtOrderName,
				"mhtOrderAmt", mhtOrderAmt, "mhtOrderDetail", mhtOrderDetail,
				"mhtOrderStartTime", mhtOrderStartTime, "mhtReserved", mhtReserved,
				"notifyUrl", notifyUrl, "mhtOrderType", mhtOrderType,
				"mhtCurrencyType", mhtCurrencyType, "mhtOrderTimeOut", mhtOrderTimeOut,
				"mhtCharset", mhtCharset, "payChannelType", payChannelType,
				"consumerId", consumerId, "mhtSubAppId", mhtSubAppId,
				"consumerName", consumerName, "mhtLimitPay", mhtLimitPay };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null && pairs[i + 1].length() > 0) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(pairs[i]).append('=').append(pairs[i + 1]);
			}
		}
		return sb.toString();
	}
}
