package com.ipaynow.plugin.manager.route.dto;

/**
 * Stand-in for the ipaynow plugin in this build: a payment's outcome. respCode "00" paid,
 * "01" failed, "02" cancelled, "03" unknown.
 */
public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
