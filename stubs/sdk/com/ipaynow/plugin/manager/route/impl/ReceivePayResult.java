package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

/**
 * Stand-in for the ipaynow plugin in this build: what gets a payment's outcome.
 */
public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams responseParams);
}
