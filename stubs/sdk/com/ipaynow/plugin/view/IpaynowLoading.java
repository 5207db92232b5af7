package com.ipaynow.plugin.view;

/**
 * Stand-in for the ipaynow plugin in this build: the waiting indicator of a payment, closed when
 * the payment ends.
 */
public interface IpaynowLoading {
	void dismiss();
}
